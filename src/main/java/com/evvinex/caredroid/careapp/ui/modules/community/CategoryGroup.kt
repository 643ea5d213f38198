/*
 * Defines the two fixed groups, Home and All, each pairing a category id constant from Category
 * with its title, description and logo resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evvinex.caredroid.careapp.model.community.Category
import com.walmart.caredroid.R

// Fixed groups shown besides the real categories; they use negative ids.
sealed class CategoryGroup(val categoryId: Long, @StringRes val title: Int, @StringRes val description: Int, @DrawableRes val logo: Int) {
    /**
     * Home is keyed by the favorites id constant, so it shares that id with favorite filtering
     * rather than having its own.
     */
    object Home : CategoryGroup(Category.CATEGORY_ID_FAVORITES, R.string.module_community_categories_home, R.string.module_community_categories_home_description, R.drawable.ic_community_home_icon)
    object All : CategoryGroup(Category.CATEGORY_ID_ALL, R.string.module_community_categories_all, R.string.module_community_categories_all_description, R.drawable.ic_community_all_icon)
}
