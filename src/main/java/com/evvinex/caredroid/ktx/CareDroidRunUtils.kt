/*
 * Session-guarded runner: it checks and locks through SessionController, hands the block the
 * current session, and unlocks in finally only after the lock has been taken.
 */
@file:JvmName("CareDroidRunUtils")

package com.evvinex.caredroid.ktx

import androidx.transition.whenLoggable
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.base.Session

/**
 * Runs [block] with the current session while holding the session lock taken under [tag], so the
 * session can't change meanwhile; the lock is released whatever happens. Throws when no session is
 * active or the lock can't be taken, and passes on what [block] throws.
 */
inline fun <T> runWithSafeSessionCheck(tag: String, block: (Session) -> T): T {
    val controller = SessionController.getInstance()
    if (!controller.isSessionActive() || !controller.lockSession(tag)) {
        throw CareDroidException("No active session for $tag")
    }
    var thrown: Exception? = null
    try {
        // The `!!` throws if the session is null despite being active; that throw is caught,
        // logged and rethrown like any other, and the lock is still released.
        return block(controller.session!!)
    } catch (e: Exception) {
        whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
        thrown = e
        throw e
    } finally {
        whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $thrown")
        controller.unlockSession()
    }
}
