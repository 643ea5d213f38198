/*
 * Configures the error alert module: it reports the module name "excluded_user", returns no
 * analytics type, and hands out one ErrorAlertLocalSettings instance created from that name.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

/**
 * Error Alert Configuration.
 */
class Config(context: Context) : ModuleConfig(context) {

    override fun getName() = "excluded_user"

    // region Module configuration and settings

    override fun getAnalyticsType(): String? = null

    val settings: ErrorAlertLocalSettings = ErrorAlertLocalSettings(context, name)

    /**
     * Because of type erasure the cast is not checked here, so a caller asking for another
     * ModuleLocalSettings subtype fails at its own use site.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings(): T = settings as T
}
