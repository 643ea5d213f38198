/*
 * Care-giver settings sync state for one person, keyed by mLocalId. Three factories fix progress
 * and the syncing flag for each phase.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the care giver settings of a person, keyed by its local id.
 */
public class CareGiverSettingsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public CareGiverSettingsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static CareGiverSettingsSyncEvent start(long localId) {
        return new CareGiverSettingsSyncEvent(localId, 0, null, true);
    }

    /**
     * Progress 100, with the syncing flag off and no error, is the combination isDone accepts.
     */
    public static CareGiverSettingsSyncEvent finish(long localId) {
        return new CareGiverSettingsSyncEvent(localId, 100, null, false);
    }

    public static CareGiverSettingsSyncEvent failed(long localId, CareDroidException result) {
        return new CareGiverSettingsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "CareGiverSettingsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
