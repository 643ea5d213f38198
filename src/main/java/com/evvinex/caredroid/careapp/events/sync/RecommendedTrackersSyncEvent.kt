/*
 * Immutable sync-state snapshot for recommended trackers of one record, keyed by local id. The
 * companion factories set progress, error and syncing flag per phase.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

/**
 * As a data class it compares all four fields, so two finish(5) events are equal, while finish(5)
 * and finish(6) are not.
 */
data class RecommendedTrackersSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {

    companion object {

        @Produce
        fun start(localId: Long): RecommendedTrackersSyncEvent {
            return RecommendedTrackersSyncEvent(localId, 0, null, true)
        }

        @Produce
        fun progress(localId: Long, progress: Int): RecommendedTrackersSyncEvent {
            return RecommendedTrackersSyncEvent(localId, progress, null, true)
        }

        @Produce
        fun finish(localId: Long): RecommendedTrackersSyncEvent {
            return RecommendedTrackersSyncEvent(localId, 100, null, false)
        }

        @Produce
        fun failed(localId: Long, result: CareDroidException): RecommendedTrackersSyncEvent {
            return RecommendedTrackersSyncEvent(localId, 0, result, false)
        }

    }

}
