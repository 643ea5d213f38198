/*
 * Supports FastAdapter's list diffing for community category rows. Two rows are the same entry
 * when their category ids match, and they need rebinding when any shown category field differs.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CategoriesDiffCallback : DiffCallback<CommunityCategoryItem> {
    override fun areContentsTheSame(oldItem: CommunityCategoryItem?, newItem: CommunityCategoryItem?): Boolean {
        val oldCategory = oldItem?.category
        val newCategory = newItem?.category
        // A change to the favorite flag, name, description or logo counts as changed content, and
        // two null items compare equal because every field is then null.
        return oldCategory?.id == newCategory?.id &&
                oldCategory?.isFavorite == newCategory?.isFavorite &&
                oldCategory?.name == newCategory?.name &&
                oldCategory?.description == newCategory?.description &&
                oldCategory?.uploadedLogo == newCategory?.uploadedLogo
    }

    /**
     * Matching only on the id means an edited category is updated in place rather than removed and
     * inserted.
     */
    override fun areItemsTheSame(oldItem: CommunityCategoryItem?, newItem: CommunityCategoryItem?): Boolean {
        return oldItem?.category?.id == newItem?.category?.id
    }

    override fun getChangePayload(oldItem: CommunityCategoryItem?, oldItemPosition: Int, newItem: CommunityCategoryItem?, newItemPosition: Int): Any? {
        return null // bindView will handle update by rebinding
    }
}
