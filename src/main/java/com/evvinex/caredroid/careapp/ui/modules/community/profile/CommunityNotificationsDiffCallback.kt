/*
 * Tells FastAdapter's diffing how to match notification rows between two lists, using only the
 * notification id.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityNotificationsDiffCallback : DiffCallback<CommunityNotificationItem> {
    override fun areItemsTheSame(oldItem: CommunityNotificationItem?, newItem: CommunityNotificationItem?) =
            oldItem?.notification?.id == newItem?.notification?.id

    override fun areContentsTheSame(oldItem: CommunityNotificationItem?, newItem: CommunityNotificationItem?) =
            oldItem?.notification?.id == newItem?.notification?.id

    /**
     * Returning null gives no partial payload, so a changed row is rebound in full.
     */
    override fun getChangePayload(oldItem: CommunityNotificationItem?, oldItemPosition: Int, newItem: CommunityNotificationItem?, newItemPosition: Int): Any? {
        return null
    }
}
