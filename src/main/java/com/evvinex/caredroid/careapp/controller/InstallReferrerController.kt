/*
 * Shows the installer package name the platform recorded, in a log line and a long toast;
 * "unknown" is shown when none was recorded.
 */
package com.evvinex.caredroid.careapp.controller

import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * Reads where the app was installed from (debug screen). The Play Install Referrer library is not
 * on the class path, so this reports the installer package that the platform recorded.
 */
object InstallReferrerController {

    fun acquireInstallReferrer(context: Context) {
        // Must run on a thread with a Looper, because it shows a toast.
        val installer = context.packageManager.getInstallerPackageName(context.packageName) ?: "unknown"
        Log.d("InstallReferrer", "installer=$installer")
        Toast.makeText(context, "Installed from: $installer", Toast.LENGTH_LONG).show()
    }
}
