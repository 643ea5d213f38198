/*
 * Comments sync state for one journal, identified by the journal's local id rather than a
 * person's. The phases follow the shared pattern of progress 0, 100 and 0.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the comments of a journal, keyed by its local id.
 */
public class CommentsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public CommentsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static CommentsSyncEvent start(long localId) {
        return new CommentsSyncEvent(localId, 0, null, true);
    }

    public static CommentsSyncEvent finish(long localId) {
        return new CommentsSyncEvent(localId, 100, null, false);
    }

    /**
     * Sets progress 0 and syncing off, so the event reads as stopped but not done.
     */
    public static CommentsSyncEvent failed(long localId, CareDroidException result) {
        return new CommentsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "CommentsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
