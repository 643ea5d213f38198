/*
 * View states for the community home screen: either loading, or loaded with all categories and the
 * favorite ones among them.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewState

sealed class CommunityHomeState : CommunityViewState {

    object CategoriesLoading : CommunityHomeState()

    class CategoriesLoaded(val allCategories: List<Category>, val favoriteCategories: List<Category>) : CommunityHomeState()
}
