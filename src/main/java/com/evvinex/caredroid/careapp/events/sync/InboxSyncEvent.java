/*
 * Reports one phase of a person's inbox sync; each static factory fixes the progress, error and
 * syncing flag for its phase, so a sender never passes the three values by hand.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the inbox conversations of a person, keyed by its local id.
 */
public class InboxSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public InboxSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static InboxSyncEvent start(long localId) {
        return new InboxSyncEvent(localId, 0, null, true);
    }

    public static InboxSyncEvent finish(long localId) {
        return new InboxSyncEvent(localId, 100, null, false);
    }

    /**
     * Progress falls back to 0 and syncing stops, so a failure is told from a start by the
     * non-null result and the false syncing flag.
     */
    public static InboxSyncEvent failed(long localId, CareDroidException result) {
        return new InboxSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "InboxSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
