/*
 * Tells FastAdapter's diffing whether two category-group list items match, judging both identity
 * and contents only by equality of their categoryGroup values.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityCategoryGroupDiffCallback : DiffCallback<CommunityCategoryGroupItem> {

    override fun areContentsTheSame(oldItem: CommunityCategoryGroupItem?, newItem: CommunityCategoryGroupItem?) = oldItem?.categoryGroup == newItem?.categoryGroup

    override fun areItemsTheSame(oldItem: CommunityCategoryGroupItem?, newItem: CommunityCategoryGroupItem?) = oldItem?.categoryGroup == newItem?.categoryGroup

    /**
     * Returning null gives no partial-change payload, so a changed item is rebound in full.
     */
    override fun getChangePayload(oldItem: CommunityCategoryGroupItem?, oldItemPosition: Int, newItem: CommunityCategoryGroupItem?, newItemPosition: Int): Any? = null
}
