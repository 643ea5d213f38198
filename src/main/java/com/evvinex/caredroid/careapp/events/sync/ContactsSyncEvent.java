/*
 * Contacts sync state for one person, keyed by mLocalId. start marks it running at 0, finish
 * stopped at 100, and failed stopped at 0 with the error.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the contacts of a person, keyed by its local id.
 */
public class ContactsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public ContactsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static ContactsSyncEvent start(long localId) {
        return new ContactsSyncEvent(localId, 0, null, true);
    }

    public static ContactsSyncEvent finish(long localId) {
        return new ContactsSyncEvent(localId, 100, null, false);
    }

    public static ContactsSyncEvent failed(long localId, CareDroidException result) {
        return new ContactsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        // Includes mLocalId so logs show whose contacts were syncing.
        return "ContactsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
