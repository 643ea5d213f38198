/*
 * User actions the community home screen can report: opening a category group by its id, opening
 * one category, or opening the guidelines.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewEvent

sealed class CommunityHomeEvent : CommunityViewEvent {

    class CategoryGroupClicked(val id: Long) : CommunityHomeEvent()

    class CategoryClicked(val category: Category) : CommunityHomeEvent()

    object GuidelinesClicked : CommunityHomeEvent()
}
