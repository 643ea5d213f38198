/*
 * Extension properties turn a community notification into display data: an icon drawable chosen by
 * its numeric notification type from a fixed lookup table, and a topic link built from its topic
 * and post number. The function forms return the same values under explicit JVM names for Java
 * callers.
 */
package com.evvinex.caredroid.careapp.content.modelext.community

import android.net.Uri

import androidx.annotation.DrawableRes

import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicResolver
import com.walmart.caredroid.R

/**
 * Any notification type absent from CommunityNotificationIconMap falls back to the
 * notification-off icon.
 */
@get:DrawableRes
val CommunityNotification.iconDrawable: Int
    get() = CommunityNotificationIconMap[notificationType] ?: R.drawable.icon_notification_off

/**
 * Null when the notification has no topic id; otherwise the resolver builds the link from the
 * topic id and post number.
 */
val CommunityNotification.topicCiUri: Uri?
    get() = topicId?.let { topicId ->
        CommunityTopicResolver.buildCommunityTopicCiUriFromPost(topicId, postNumber)
    }

val CommunityNotificationIconMap = mapOf(1 to R.drawable.icon_at,
        2 to R.drawable.icon_reply,
        3 to R.drawable.icon_quote,
        4 to R.drawable.icon_edit,
        5 to R.drawable.icon_like_on,
        6 to R.drawable.icon_comment,
        7 to R.drawable.icon_comment,
        8 to R.drawable.icon_success,
        9 to R.drawable.icon_reply,
        10 to R.drawable.icon_notification_on,
        11 to R.drawable.icon_link,
        12 to R.drawable.icon_favorite,
        13 to R.drawable.icon_user_add,
        14 to R.drawable.icon_notification_on,
        15 to R.drawable.icon_at,
        16 to R.drawable.icon_group,
        17 to R.drawable.icon_radiobutton_on,
        18 to R.drawable.icon_notification_on,
        19 to R.drawable.icon_like_on)

/**
 * Function form of [iconDrawable].
 */
@DrawableRes
@JvmName("iconDrawableOf")
fun CommunityNotification.getIconDrawable(): Int = iconDrawable

/**
 * Function form of [topicCiUri].
 */
@JvmName("topicCiUriOf")
fun CommunityNotification.getTopicCiUri(): Uri? = topicCiUri
