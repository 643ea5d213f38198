package com.evvinex.caredroid.session

/**
 * Session state control: activation, lock and unlock, and change callbacks.
 */
interface SessionManagement {

    fun setSession(session: CaredroidSession)

    fun isSessionActive(): Boolean

    /**
     * Register a session change callback.
     */
    fun registerCallback(listener: SessionChangeCallback)

    /**
     * Unregister a previously registered callback.
     */
    fun unregisterCallback(callback: SessionChangeCallback)

    /**
     * Get the last signed in email.
     */
    fun getLastSignInEmail(): String

    /**
     * Unlock the session.
     */
    fun unlockSession()

    /**
     * Called once sign-up completes so the session can leave its registration state.
     */
    fun registrationFinished()

    /**
     * Reset the session state.
     */
    fun resetState()

    /**
     * Lock the session.
     */
    fun lockSession(password: String? = null): Boolean

}
