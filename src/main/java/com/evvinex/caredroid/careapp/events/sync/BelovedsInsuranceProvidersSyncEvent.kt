/*
 * Immutable snapshot of the sync state of one record's insurance providers, keyed by its local id.
 * Callers build it through four companion factories, one per phase. Each factory fixes the
 * progress, error and syncing flag for its phase, so only progress() takes a free progress value.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class BelovedsInsuranceProvidersSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {

    companion object {

        @Produce
        fun start(localId: Long): BelovedsInsuranceProvidersSyncEvent {
            return BelovedsInsuranceProvidersSyncEvent(localId, 0, null, true)
        }

        @Produce
        fun progress(localId: Long, progress: Int): BelovedsInsuranceProvidersSyncEvent {
            return BelovedsInsuranceProvidersSyncEvent(localId, progress, null, true)
        }

        @Produce
        fun finish(localId: Long): BelovedsInsuranceProvidersSyncEvent {
            // Finish and failure both clear isSyncing. They differ in that finish reports 100 with
            // a null result, while failed reports 0 and carries the exception.
            return BelovedsInsuranceProvidersSyncEvent(localId, 100, null, false)
        }

        @Produce
        fun failed(localId: Long, result: CareDroidException): BelovedsInsuranceProvidersSyncEvent {
            return BelovedsInsuranceProvidersSyncEvent(localId, 0, result, false)
        }

    }

}
