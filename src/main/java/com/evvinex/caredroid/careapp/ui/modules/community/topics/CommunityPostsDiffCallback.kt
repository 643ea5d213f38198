/*
 * Lets the FastAdapter diff match community post rows by post id and redraw only the rows whose
 * content changed.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityPostsDiffCallback : DiffCallback<CommunityPostItem> {

    override fun areItemsTheSame(oldItem: CommunityPostItem?, newItem: CommunityPostItem?): Boolean {
        return oldItem?.post?.id == newItem?.post?.id
    }

    override fun areContentsTheSame(oldItem: CommunityPostItem?, newItem: CommunityPostItem?): Boolean {
        // A row redraws when the post or its community-user flag differs; getChangePayload returns
        // null, so that means a full rebind.
        return oldItem?.post == newItem?.post && oldItem?.isCommunityUser == newItem?.isCommunityUser
    }

    override fun getChangePayload(oldItem: CommunityPostItem?, oldItemPosition: Int, newItem: CommunityPostItem?, newItemPosition: Int): Any? {
        return null
    }

}
