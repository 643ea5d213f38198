package com.evvinex.caredroid.careapp.ui.modules.community.favorite

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewState

/**
 * States the presenter pushes after a favorite change request.
 */
sealed class CommunityFavoriteState : CommunityViewState {
    /**
     * The category favorite state has been successfully changed.
     * @param category the category
     */
    class FavoriteChangeSuccess(val category: Category) : CommunityFavoriteState()

    /**
     * The category favorite request failed
     * @param category the requested category
     */
    class FavoriteChangeFailed(val category: Category, val errorMsg: String) : CommunityFavoriteState()

    /**
     * The user does not have a community user id.
     * @param category the requested category
     */
    class FavoriteRequiresCommunityUser(val category: Category) : CommunityFavoriteState()
}
