/*
 * Preference-backed store for the selected sound, kept as JSON under customNotificationSound and
 * seeded with DefaultNotificationTrack only when that key is absent.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.content.Context
import androidx.transition.toJson
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class NotificationSoundsLocalSettings(context: Context, name: String) : ModuleLocalSettings(context, name) {

    init {
        if (!mPreferences.contains("customNotificationSound")) {
            // no tracks selected yet, initialize using default sound
            mPreferences.edit().putString("customNotificationSound", DefaultNotificationTrack().toJson()).apply()
        }
    }

    /**
     * Parses the stored JSON on every read, so each call returns a new plain NotificationTrack
     * rather than the subclass.
     */
    val notificationTrack: NotificationTrack
        get() = GsonFactory.getCacheFactory().fromJson(getString("customNotificationSound"), NotificationTrack::class.java)
}
