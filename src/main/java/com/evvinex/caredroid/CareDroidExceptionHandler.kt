package com.evvinex.caredroid

import android.os.Process
import androidx.annotation.Keep
import androidx.transition.whenLoggable
import com.bugsnag.android.Bugsnag
import com.mixpanel.android.mpmetrics.ExceptionHandler

object CareDroidExceptionHandler {
    /**
     * Captured once, when this object is first initialized, so it holds whatever default handler
     * was installed before that point.
     */
    internal val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    private val mixpanelExceptionHandler = ExceptionHandler()

    /**
     * Always true in the code shown, so processErrorWithFallback takes the Bugsnag branch unless
     * this is changed.
     */
    private var crashLoudly = true;

    private class SilentCrashException(originalException: Throwable) :
        Exception("Silent Crash: ${originalException.message}", originalException)

    /**
     * Prevents crashes from showing to user by swallowing it and killing the app.
     */
    @Keep
    fun crashSilently(e: Throwable?) {
        whenLoggable("CZCrash", "Crashing silently")
        /**
         * A null throwable skips reporting but still sleeps and kills the process.
         */
        e?.let {
            CareDroidBugReport.report(SilentCrashException(it))
        }

        // wait 3000msec before shutdown
        try {
            // Blocks the calling thread for 3 seconds before the process is killed.
            Thread.sleep(3000)
        } catch (e1: InterruptedException) {
            e1.printStackTrace()
        }

        // kill off the crashed app
        Process.killProcess(Process.myPid())
        /**
         * Runs only if killProcess has not already ended the process.
         */
        System.exit(0)
    }

    /**
     * Forwards the exception to the Mixpanel handler, then either reports it
     * to Bugsnag or crashes silently, depending on [crashLoudly].
     */
    @Keep
    fun processErrorWithFallback(t: Thread, e: Throwable) {
        whenLoggable("CZCrash", "processErrorWithFallback()")
        // Mixpanel always sees the exception first, whichever branch follows.
        mixpanelExceptionHandler.uncaughtException(t, e)

        // if crashLoudly is true, report error to bug report tool (ex: Bugsnag)
        if (crashLoudly) {
            whenLoggable("CZCrash", "Crashing loudly")
            Bugsnag.notify(e)
        } else {
            crashSilently(e)
        }
    }

}
