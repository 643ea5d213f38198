/*
 * Signals where the medication sync of one person stands; the factories cover start, finish and
 * failed, and the local id tells a screen which person the event concerns.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the medications of a person, keyed by its local id.
 */
public class MedicationsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public MedicationsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static MedicationsSyncEvent start(long localId) {
        return new MedicationsSyncEvent(localId, 0, null, true);
    }

    public static MedicationsSyncEvent finish(long localId) {
        return new MedicationsSyncEvent(localId, 100, null, false);
    }

    public static MedicationsSyncEvent failed(long localId, CareDroidException result) {
        // On failure the exception rides in the result, with progress reset to 0 and syncing
        // false.
        return new MedicationsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "MedicationsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
