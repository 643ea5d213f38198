/*
 * Tells FastAdapter's diff how to compare achievement rows. Rows are the same when their
 * achievement ids match, and contents are the same when the achievement objects are equal. No
 * payload is returned, so a changed row is fully rebound.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class AchievementsViewDiffCallback : DiffCallback<AchievementsViewItem> {

    /**
     * Two null items, or two items with null achievements, compare as the same.
     */
    override fun areItemsTheSame(oldItem: AchievementsViewItem?, newItem: AchievementsViewItem?) = oldItem?.achievement?.id == newItem?.achievement?.id
    override fun areContentsTheSame(oldItem: AchievementsViewItem?, newItem: AchievementsViewItem?) = oldItem?.achievement == newItem?.achievement
    override fun getChangePayload(oldItem: AchievementsViewItem?, oldItemPosition: Int, newItem: AchievementsViewItem?, newItemPosition: Int): Any? = null
}
