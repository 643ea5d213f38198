/*
 * Describes one step in syncing the uploads attached to one entity, found by mLocalId rather than
 * by an account. The factories cover start at progress 0, success at 100 and failure at 0 with the
 * exception.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the uploads attached to an entity, keyed by its local id.
 */
public class UploadsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    /**
     * Public so callers can report an intermediate progress that none of the factories offer.
     */
    public UploadsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static UploadsSyncEvent start(long localId) {
        return new UploadsSyncEvent(localId, 0, null, true);
    }

    public static UploadsSyncEvent finish(long localId) {
        return new UploadsSyncEvent(localId, 100, null, false);
    }

    public static UploadsSyncEvent failed(long localId, CareDroidException result) {
        return new UploadsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "UploadsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
