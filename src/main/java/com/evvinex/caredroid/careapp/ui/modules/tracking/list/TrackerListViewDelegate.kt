/*
 * Drives the tracking module's list screen by wiring a swipe-to-refresh layout, a floating action
 * button and the recycler view held by the base class. A pull gesture pushes a RefreshRequest
 * event. Each rendered view state first clears the refresh spinner and turns it back on only for
 * RefreshStarted.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.android.SwipeRefreshLayout
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.components.ComponentFloatingActionButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.github.mikephil.charting.utils.Utils
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class TrackerListViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseRecyclerViewDelegate(lifecycleOwner, view, R.id.module_tracking_recyclerview), SwipeRefreshLayout.OnRefreshListener {

    val swipeLayout: SwipeRefreshLayoutExt = findViewById(R.id.module_tracking_swipe_refresh_recyclerview)

    /**
     * Its click asks the module callback for the tracking_setup edit action on this person's uri.
     */
    val fab: ComponentFloatingActionButton = findViewById(R.id.module_tracking_fab)

    init {
        // init chart library
        Utils.init(view.context)

        // inits refresh layout
        swipeLayout.setOnRefreshListener(this)
        // The spinner starts visible if a sync is already running when the screen is built.
        swipeLayout.isRefreshing = SyncService.isSyncing()
        swipeLayout.setSwipeableChildren(*intArrayOf(R.id.module_tracking_recyclerview))

        // hook fab
        fab.setOnClickListener { moduleCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(uri).on("tracking_setup").build()) }

        // keep more item views cached
        recyclerView.setItemViewCacheSize(10)
    }

    override fun onRefresh() {
        pushEvent(SimpleModuleViewEvent.RefreshRequest)
    }

    override fun renderViewState(viewState: ViewState) {
        super.renderViewState(viewState)
        // The spinner is reset before the check, so every state except RefreshStarted, including
        // any refresh result, stops it.
        swipeLayout.isRefreshing = false
        if (viewState is SimpleModuleViewState.RefreshStarted) {
            swipeLayout.isRefreshing = true
        }
    }

}
