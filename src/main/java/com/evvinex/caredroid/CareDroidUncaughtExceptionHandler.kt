package com.evvinex.caredroid

import android.os.Build
import androidx.transition.whenLoggable

object CareDroidUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        val causes = mutableListOf<Throwable>()
        var next: Throwable? = e
        var incompatibleClassChangeError = false
        /*
         * Avoid infinite loop in case of cyclical Throwable cause
         */
        while (next != null && next !in causes) {
            causes.add(next)

            // we look for "IncompatibleClassChangeError" in the exception cause
            if (next is IncompatibleClassChangeError) {
                incompatibleClassChangeError = true
                // Stops at the first match; deeper causes are not examined.
                break
            }
            next = next.cause
        }

        // if we are on a samsung device and it's an IncompatibleClassChangeError
        // then we don't want to display
        // the crash.
        if (incompatibleClassChangeError) {
            // Passes the original top-level throwable, not the matching cause.
            processIncompatibleClassChangeError(t, e)
        } else {
            CareDroidExceptionHandler.processErrorWithFallback(t, e)
        }
    }

    /**
     * If we are on a samsung device we don't want to show a crash dialog,
     * so the app is killed silently.
     */
    private fun processIncompatibleClassChangeError(t: Thread, e: Throwable) {
        whenLoggable("CZCrash", "processIncompatibleClassChangeError()")

        // if it's a samsung device then kill the app without reporting
        if (Build.MANUFACTURER == "samsung") {
            // Null means nothing is reported before the process is killed.
            CareDroidExceptionHandler.crashSilently(null);
        } else {
            // otherwise, process it as any other error
            CareDroidExceptionHandler.processErrorWithFallback(t, e);
        }
    }
}
