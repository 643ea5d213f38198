/*
 * Gives a screen an Otto subscriber that switches its swipe-refresh spinner from sync events. The
 * screen only has to supply the layout.
 */
package com.evvinex.caredroid.careapp.ui.common

import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.squareup.otto.Subscribe

interface SyncRefreshLayoutListening {
    /**
     * @return The [com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt] on which the sync [com.evvinex.caredroid.careapp.events.sync.SyncEvent]s will act
     */
    fun getSwipeRefresh(): SwipeRefreshLayoutExt

    @Subscribe fun onSyncChanged(event: SyncEvent) {
        // The spinner stays on only while a sync succeeds for an entity that is still present and
        // its progress is not exactly 100. A failure, a gone entity or progress 100 turns it off.
        if (event.isSuccess && !event.mIsEntityGone) {
            if (event.mProgress != 100) {
                getSwipeRefresh().isRefreshing = true
            } else {
                getSwipeRefresh().isRefreshing = false
            }
        } else {
            getSwipeRefresh().isRefreshing = false
        }
    }
}
