/*
 * Global sync-state event for the insurance provider list, with no record id. Callers create it
 * through the start, progress, finish and failed factories. It is a plain class, so equality is by
 * reference, and two finish() events never compare equal.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

class InsuranceProvidersSyncEvent(val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {

    /**
     * Hand-written toString, because a plain class has no generated one. It labels the three
     * fields with m-prefixed names, for example InsuranceProvidersSyncEvent{mProgress=100,
     * mResult=null, mIsSyncing=false}.
     */
    override fun toString(): String {
        return "InsuranceProvidersSyncEvent{mProgress=$progress, mResult=$result, mIsSyncing=$isSyncing}"
    }

    companion object {

        @Produce
        fun start(): InsuranceProvidersSyncEvent {
            return InsuranceProvidersSyncEvent(0, null, true)
        }

        @Produce
        fun progress(progress: Int): InsuranceProvidersSyncEvent {
            return InsuranceProvidersSyncEvent(progress, null, true)
        }

        @Produce
        fun finish(): InsuranceProvidersSyncEvent {
            return InsuranceProvidersSyncEvent(100, null, false)
        }

        @Produce
        fun failed(result: CareDroidException): InsuranceProvidersSyncEvent {
            return InsuranceProvidersSyncEvent(0, result, false)
        }

    }

}
