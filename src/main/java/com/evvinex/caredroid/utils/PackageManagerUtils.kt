/*
 * Reports whether a package is installed and enabled, plus its version name, turning lookup
 * failures into false or empty values.
 */
package com.evvinex.caredroid.utils

import android.content.Context

object PackageManagerUtils {

    data class AppPackageData(
            val packageName: String,
            val appPresent: Boolean,
            val appEnabled: Boolean,
            val appVersion: String
    )

    @JvmStatic
    fun appPackageData(context: Context, packageName: String): AppPackageData {
        val packageManager = context.packageManager

        /**
         * A missing package throws NameNotFoundException; any throwable becomes null, so
         * appPresent and appEnabled are both false.
         */
        val appInfo = try {
            packageManager.getApplicationInfo(packageName, 0)
        } catch (e: Throwable) {
            null
        }

        val appEnabled = appInfo?.enabled ?: false

        /**
         * A null versionName and a failed lookup both yield an empty string.
         */
        val appVersionName = try {
            (packageManager.getPackageInfo(packageName, 0))?.versionName ?: ""
        } catch (e: Throwable) {
            ""
        }

        return AppPackageData(packageName, appInfo != null, appEnabled, appVersionName)
    }
}
