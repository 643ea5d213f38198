package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.google.gson.annotations.SerializedName

/**
 * The forum's answer to notifications.json: the user's notifications, newest first.
 */
data class NotificationsResponse(
        @SerializedName("notifications")
        var notifications: List<CommunityNotification>? = null
)
