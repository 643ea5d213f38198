/*
 * Connects the dashboard's recycler screen to sync. Pulling the swipe-refresh layout starts a full
 * sync, and the spinner starts in the current sync state. SyncEvents from the shared event bus
 * reach this delegate only between onViewAttached and onViewDetached.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.common.SyncRefreshLayoutListening
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

class DashboardViewDelegate (
    lifecycleOwner: LifecycleOwner,
    view: View
) : BaseRecyclerViewDelegate(lifecycleOwner, view), SyncRefreshLayoutListening {

    private val swipeRefresh: SwipeRefreshLayoutExt = findViewById(R.id.module_dashboard_swipe_refresh)

    override fun getSwipeRefresh(): SwipeRefreshLayoutExt = swipeRefresh

    /**
     * Tracks bus registration so that repeated attach or detach calls register and unregister only
     * once each.
     */
    private var syncListenerActive = false

    init {
        // Keeps up to ten off-screen item views before they return to the recycled pool.
        recyclerView.setItemViewCacheSize(10)
        // Shows a sync that is already running when the view is created, since events only arrive
        // after registration on attach.
        swipeRefresh.isRefreshing = SyncService.isSyncing()
        swipeRefresh.setSwipeableChildren(recyclerView)
        swipeRefresh.setOnRefreshListener { UiUtils.fullSync(context) }
    }

    @Subscribe
    override fun onSyncChanged(event : SyncEvent) {
        super.onSyncChanged(event)
    }

    override fun onViewAttached() {
        if (!this.syncListenerActive) {
            this.syncListenerActive = true
            EventProvider.BUS.register(this)
        }
    }

    override fun onViewDetached() {
        if (this.syncListenerActive) {
            this.syncListenerActive = false
            EventProvider.BUS.unregister(this)
        }
    }
}
