/*
 * Marks the phases of syncing one person's profile; the constructor argument named localId is
 * stored as mBelovedId, so a listener matches on that field.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the profile of a person, keyed by its local id.
 */
public class ProfilesSyncEvent extends BaseSyncEvent {
    public final long mBelovedId;

    public ProfilesSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mBelovedId = localId;
    }

    /**
     * Each factory passes the id straight through; start sets syncing with progress 0, finish
     * clears it at 100, and failed clears it at 0 with the exception.
     */
    public static ProfilesSyncEvent start(long localId) {
        return new ProfilesSyncEvent(localId, 0, null, true);
    }

    public static ProfilesSyncEvent finish(long localId) {
        return new ProfilesSyncEvent(localId, 100, null, false);
    }

    public static ProfilesSyncEvent failed(long localId, CareDroidException result) {
        return new ProfilesSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "ProfilesSyncEvent{mBelovedId=" + mBelovedId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
