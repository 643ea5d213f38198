/*
 * Describes one step in syncing an account's medication scan sessions, and listeners match it to
 * an account by mLocalId. The factories give the usual states: start runs at progress 0, finish
 * ends at 100, and failed ends at 0 carrying the exception.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the medication scan sessions of an account, keyed by its local id.
 */
public class ScansSessionSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public ScansSessionSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static ScansSessionSyncEvent start(long localId) {
        return new ScansSessionSyncEvent(localId, 0, null, true);
    }

    public static ScansSessionSyncEvent finish(long localId) {
        return new ScansSessionSyncEvent(localId, 100, null, false);
    }

    /**
     * Not syncing at progress 0 is what tells a failure apart from both start and finish.
     */
    public static ScansSessionSyncEvent failed(long localId, CareDroidException result) {
        return new ScansSessionSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "ScansSessionSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
