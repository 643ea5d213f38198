/*
 * Binds the achievements screen: a toolbar, a three-column grid fed by FastAdapter and a
 * swipe-to-refresh wrapper. User input leaves as events or module actions. Tapping a grid item
 * pushes AchievementClicked to the presenter. The toolbar's navigation button asks the host to
 * close with no result, and pulling down starts a sync. States come back through renderViewState,
 * which diffs a sorted item list into the adapter and turns the refresh spinner on and off around
 * syncs.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.SyncViewState.SyncCompleted
import com.evvinex.caredroid.careapp.amalia.SyncViewState.SyncStarted
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewViewEvent.AchievementClicked
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewViewState.AchievementsLoaded
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class AchievementsViewViewDelegate(lifecycleOwner: LifecycleOwner,
                                   rootView: View)
    : BaseCaredroidViewDelegate(
    lifecycleOwner = lifecycleOwner,
    rootView = rootView
) {

    val toolbar: Toolbar = findViewById(R.id.module_achievements_toolbar)
    val recyclerView: RecyclerView = findViewById(R.id.module_achievements_recycler_view)
    val swipeRefresh: SwipeRefreshLayoutExt = findViewById(R.id.module_achievements_swipe_refresh)

    val itemAdapter = ItemAdapter<AchievementsViewItem>()
    /**
     * itemAdapter is the only data source here: renderViewState writes into it and fastAdapter
     * displays it.
     */
    val fastAdapter: FastAdapter<IItem<*, *>> = FastAdapter.with(mutableListOf(itemAdapter))
    /**
     * Three columns, so for example seven achievements fill two full rows plus one cell.
     */
    val gridLayoutManager = GridLayoutManager(context, 3)

    init {
        // Closes the module as cancelled with a null result uri for this person.
        toolbar.setNavigationOnClickListener {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .apply { withModuleResultUri(null) }
                .forPerson(uri)
                .build())
        }

        // Stable ids let RecyclerView match rows across the diffed updates instead of rebinding
        // all of them.
        fastAdapter.setHasStableIds(true)
        // The cast holds because itemAdapter, the only adapter, holds nothing but
        // AchievementsViewItem.
        fastAdapter.withOnClickListener(OnClickListener<IItem<*, *>> { _, _, item, _ ->
            pushEvent(AchievementClicked(
                moduleCallback = moduleCallback,
                achievement = (item as AchievementsViewItem).achievement
            ))
            // Returning true marks the click as handled.
            true
        })

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = fastAdapter
        // A sync already running when the view is built still shows the spinner, since it starts
        // from SyncService's current state.
        swipeRefresh.isRefreshing = SyncService.isSyncing()
        swipeRefresh.setOnRefreshListener {
            // Pulling down syncs the person parsed from the uri; SyncCompleted later clears the
            // spinner.
            UiUtils.sync(context, ModuleUri.getPersonId(uri), 35)
        }
        
        // Records one index view of the achievements list each time the delegate is built.
        Analytics.builder().indexViewed().apply {
            customProperty("Type", "Achievement")
        }.trackEvent()
    }

    override fun renderViewState(state: ViewState) {
        when (state) {
            is AchievementsLoaded -> {
                // Sorting by localId keeps a fixed order, for example ids 7, 2, 5 show as 2, 5, 7.
                // FastAdapterDiffUtil then applies only the changes the diff callback finds.
                state.achievements
                    .sortedBy { it.localId }
                    .map(::AchievementsViewItem)
                    .let { FastAdapterDiffUtil.set(itemAdapter, it, AchievementsViewDiffCallback()) }
            }
            is SyncStarted -> swipeRefresh.isRefreshing = true
            is SyncCompleted -> swipeRefresh.isRefreshing = false
        }
    }
}
