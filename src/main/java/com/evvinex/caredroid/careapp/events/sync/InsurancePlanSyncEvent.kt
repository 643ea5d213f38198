/*
 * Immutable sync-state snapshot for one insurance plan, keyed by local id and built through phase
 * factories. Start reports 0, finish reports 100, and failed reports 0 with the exception, all
 * with matching isSyncing flags.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class InsurancePlanSyncEvent(val localId: Long, @JvmField val progress: Int, @JvmField val result: CareDroidException?, val isSyncing: Boolean) {

    companion object {

        @Produce
        fun start(localId: Long): InsurancePlanSyncEvent {
            return InsurancePlanSyncEvent(localId, 0, null, true)
        }

        @Produce
        fun progress(localId: Long, progress: Int): InsurancePlanSyncEvent {
            return InsurancePlanSyncEvent(localId, progress, null, true)
        }

        @Produce
        fun finish(localId: Long): InsurancePlanSyncEvent {
            return InsurancePlanSyncEvent(localId, 100, null, false)
        }

        @Produce
        fun failed(localId: Long, result: CareDroidException): InsurancePlanSyncEvent {
            return InsurancePlanSyncEvent(localId, 0, result, false)
        }

    }

}
