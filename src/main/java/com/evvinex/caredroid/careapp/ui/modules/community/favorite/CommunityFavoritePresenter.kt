/*
 * Turns a favorite request from the view into a notification-level change for a community
 * category. With no network connectivity it pushes a failure state, and with no community user it
 * pushes a requires-user state; in both cases it makes no call. Otherwise a coroutine on
 * IO_POOL_DISPATCHER calls CategoriesApi. When data comes back it stores the new level in the
 * Category and its DAO and then pushes success, while errors and exceptions push failure states.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.favorite

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.CategoriesApi
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.transition.isCommunityUser
import com.evvinex.caredroid.ktx.perform

class CommunityFavoritePresenter : BaseCareDroidPresenter() {

    override fun onViewEvent(event: ViewEvent) {
        // Favoriting from the view always requests level 4, and other event types are ignored.
        when(event) {
            is CommunityFavoriteEvent.FavoriteCategoryRequested ->
                markFavorite(event.category, event.favorite, 4)
        }
    }

    fun markFavorite(category: Category, favorite: Boolean, @Category.NotificationLevel notificationLevel: Int) {
        val hasNetworkConnectivity = hasNetworkConnectivity()
        if (!hasNetworkConnectivity) {
            pushState(CommunityFavoriteState.FavoriteChangeFailed(category, getString(R.string.error_no_internet)))
        }
        if (hasNetworkConnectivity) {
            val communityUser = isCommunityUser()
            if (!communityUser) {
                pushState(CommunityFavoriteState.FavoriteRequiresCommunityUser(category))
            }
            if (communityUser) {
                CoroutineScope(IO_POOL_DISPATCHER).launch {
                    // Unfavoriting falls back to notification level 1
                    val level = when {
                        // For example, favorite true gives 4 when called from onViewEvent, and
                        // false gives 1 whatever notificationLevel is.
                        favorite -> notificationLevel
                        else -> 1
                    }
                    CategoriesApi.instance.perform { updateNotificationLevel(category.longId, level) }.apply {
                        if (data != null) {
                            // The category and its stored row change only after data arrives, so a
                            // failed call leaves both as they were.
                            category.notificationLevel = level
                            Content.get().getBaseDao(Category::class.java).apply {
                                setContributeToLoaderChanges(true)
                                update(category)
                            }
                            pushState(CommunityFavoriteState.FavoriteChangeSuccess(category))
                        }
                        // The three checks are independent, and only the first error message
                        // reaches the view.
                        if (errors != null) {
                            pushState(CommunityFavoriteState.FavoriteChangeFailed(category, errors[0]))
                        }
                        if (exception != null) {
                            CareDroidBugReport.report(exception)
                            pushState(CommunityFavoriteState.FavoriteChangeFailed(category, getString(R.string.error_something_went_wrong)))
                        }
                    }
                }
            }
        }
    }
}
