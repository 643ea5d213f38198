/*
 * Pushes a loading state on creation, then reads every Category row on the IO pool and pushes a
 * loaded state with them sorted by name plus their favorite subset. Because Category is an
 * observed model, any change to it reruns the same load through onContentChanged. View events are
 * used only for analytics, reporting favorite toggles with action, source and category id.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import androidx.transition.isPresent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteEvent
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Presenter loading the community categories.
 *
 */
class CommunityHomePresenter : BaseCareDroidPresenter() {

    init {
        // Initial state
        pushState(CommunityHomeState.CategoriesLoading)
        // The loading state is pushed first, and the load runs in the background, so the view
        // shows loading until the result arrives.
        loadCategories()
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(Category::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Reload categories when they change
        loadCategories()
    }

    override fun onViewEvent(event: ViewEvent) {
        // Events other than favorite requests are ignored here.
        when (event) {
            is CommunityFavoriteEvent.FavoriteCategoryRequested -> {
                val property: AnalyticsProperty = Analytics.builder().featureUsed("Favorite category")
                // For example, unfavoriting reports Action "Unfavorite" with Source "Community
                // home".
                property.customProperty("Action", if (event.favorite) "Favorite" else "Unfavorite")
                property.customProperty("Source", "Community home")
                property.category(event.category.longId)
                property.trackEvent()
            }
        }
    }

    // ---- Category loading ----

    fun loadCategories() {
        // Each call starts its own scope, so overlapping loads can each push a result, and the
        // last to finish wins.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val categories = Content.get().getBaseDao(Category::class.java).queryForAll()
                .sortedWith(Comparator { first, second -> first.name.compareTo(second.name, ignoreCase = true) })
            // If this check fails, nothing is pushed and the view keeps its previous state.
            if (categories.isPresent()) {
                val favorites = categories.filter { it.isFavorite }
                pushState(CommunityHomeState.CategoriesLoaded(categories, favorites))
            }
        }
    }
}
