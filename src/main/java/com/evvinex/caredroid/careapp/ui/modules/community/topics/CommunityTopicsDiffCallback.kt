/*
 * Lets the FastAdapter diff match topic rows by topic id and redraw only the rows whose topic
 * changed.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityTopicsDiffCallback : DiffCallback<CommunityTopicItem> {

    override fun areItemsTheSame(oldItem: CommunityTopicItem?, newItem: CommunityTopicItem?): Boolean {
        return oldItem?.topic?.id == newItem?.topic?.id
    }

    override fun areContentsTheSame(oldItem: CommunityTopicItem?, newItem: CommunityTopicItem?): Boolean {
        // Only Topic equality decides here; categoryName is not compared, and the null payload
        // from getChangePayload means a full rebind.
        return oldItem?.topic == newItem?.topic
    }

    override fun getChangePayload(oldItem: CommunityTopicItem?, oldItemPosition: Int, newItem: CommunityTopicItem?, newItemPosition: Int): Any? {
        return null
    }

}
