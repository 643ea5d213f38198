/*
 * Describes one phase of an account's helper-invitation sync as an immutable value; start, finish
 * and failed each come from a factory that fixes the progress and the syncing flag.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the helper invitations of an account, keyed by its local id.
 */
public class InvitationsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public InvitationsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static InvitationsSyncEvent start(long localId) {
        return new InvitationsSyncEvent(localId, 0, null, true);
    }

    /**
     * Finishing always reports progress 100 with no result, which is how a listener sees a clean
     * end.
     */
    public static InvitationsSyncEvent finish(long localId) {
        return new InvitationsSyncEvent(localId, 100, null, false);
    }

    public static InvitationsSyncEvent failed(long localId, CareDroidException result) {
        return new InvitationsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "InvitationsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
