/*
 * Supplies the module configuration for the tracking print screen. It reuses the local settings
 * registered under "tracking", reports no analytics type, identifies itself by the name
 * "tracking_print" and takes its title from a string resource.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.content.Context
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.walmart.caredroid.R

class Config(context: Context) : ModuleConfig(context) {
    override fun <T : ModuleLocalSettings> getModuleSettings() = AppHelper.moduleSettingsFor("tracking") as T

    override fun getAnalyticsType(): String? {
        return null
    }

    override fun getTitle(): String {
        return mResources.getString(R.string.module_tracking_print_title)
    }

    override fun getName(): String {
        return "tracking_print"
    }
}
