/*
 * Settings sync state for one beloved, matched by mLocalId. start, finish and failed set progress
 * to 0, 100 and 0 and the syncing flag to true, false and false; only failed carries the error.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the settings of a beloved, keyed by its local id.
 */
public class BelovedsSettingsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public BelovedsSettingsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static BelovedsSettingsSyncEvent start(long localId) {
        return new BelovedsSettingsSyncEvent(localId, 0, null, true);
    }

    public static BelovedsSettingsSyncEvent finish(long localId) {
        return new BelovedsSettingsSyncEvent(localId, 100, null, false);
    }

    public static BelovedsSettingsSyncEvent failed(long localId, CareDroidException result) {
        return new BelovedsSettingsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        // Lists the key along with the three base fields; the base toString has no mLocalId to
        // print.
        return "BelovedsSettingsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
