/*
 * Ties the notification-sounds module to a single settings store, whose preferences name matches
 * the name getName reports.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class Config(context: Context) : ModuleConfig(context) {

    @JvmField
    val settings = NotificationSoundsLocalSettings(context, "settings_notifications_sounds")

    /**
     * Callers must request NotificationSoundsLocalSettings, because any other type fails at this
     * unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings() = settings as T

    override fun getName() = "settings_notifications_sounds"
}
