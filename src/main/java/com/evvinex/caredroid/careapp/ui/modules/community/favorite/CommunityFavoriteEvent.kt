package com.evvinex.caredroid.careapp.ui.modules.community.favorite

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewEvent

/**
 * Events the community favorite view sends to its presenter.
 */
sealed class CommunityFavoriteEvent : CommunityViewEvent {
    /**
     * Command the presenter to update the category favorite state
     * @param category the category to update
     * @param favorite true set category as favorite otherwise unfavorite
     */
    class FavoriteCategoryRequested(val category: Category, val favorite: Boolean) : CommunityFavoriteEvent()
}
