/*
 * Gson-mapped group of tracks read from the "category" and "tracks" keys; either field may remain
 * null.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.google.gson.annotations.SerializedName

class NotificationCategory {
    @SerializedName("category") @JvmField var title: String? = null
    @SerializedName("tracks") @JvmField var tracks: List<NotificationTrack?>? = null
}
