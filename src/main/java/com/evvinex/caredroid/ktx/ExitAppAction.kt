/*
 * Kills the current process by its own pid whenever the singleton is run.
 */
package com.evvinex.caredroid.ktx

import android.os.Process

/**
 * Ends the app's process; posted on a handler to exit once a message had time to show.
 */
object ExitAppAction : Runnable {
    override fun run() {
        Process.killProcess(Process.myPid())
    }
}
