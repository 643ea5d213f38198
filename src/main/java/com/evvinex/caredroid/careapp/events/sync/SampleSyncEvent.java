/*
 * Reports one phase of the tracker-sample sync for an account, identified by its local id, with
 * progress 0 or 100, an optional exception and whether the sync is still running.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the tracker samples of an account, keyed by its local id.
 */
public class SampleSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public SampleSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static SampleSyncEvent start(long localId) {
        return new SampleSyncEvent(localId, 0, null, true);
    }

    /**
     * Finish and failed both set syncing false; only the result and a progress of 0 set a failure
     * apart.
     */
    public static SampleSyncEvent finish(long localId) {
        return new SampleSyncEvent(localId, 100, null, false);
    }

    public static SampleSyncEvent failed(long localId, CareDroidException result) {
        return new SampleSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "SampleSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
