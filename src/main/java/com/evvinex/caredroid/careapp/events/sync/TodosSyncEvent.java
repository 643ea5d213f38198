/*
 * Describes one step in syncing an account's to-dos, matched to the account by mLocalId; start,
 * finish and failed build the running, done and failed states.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the to-dos of an account, keyed by its local id.
 */
public class TodosSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public TodosSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static TodosSyncEvent start(long localId) {
        return new TodosSyncEvent(localId, 0, null, true);
    }

    /**
     * Progress 100 with no result and not syncing marks a sync that ended well.
     */
    public static TodosSyncEvent finish(long localId) {
        return new TodosSyncEvent(localId, 100, null, false);
    }

    public static TodosSyncEvent failed(long localId, CareDroidException result) {
        return new TodosSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        // Lists the inherited progress, result and syncing flag too, for logging.
        return "TodosSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
