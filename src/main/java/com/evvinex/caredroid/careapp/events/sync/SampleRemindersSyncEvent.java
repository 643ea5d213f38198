/*
 * Posts the state of a person's tracker-reminder sync, tagged with that person's local id; the
 * factories tie progress, result and the syncing flag to one phase each.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the tracker reminders of a person, keyed by its local id.
 */
public class SampleRemindersSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public SampleRemindersSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static SampleRemindersSyncEvent start(long localId) {
        return new SampleRemindersSyncEvent(localId, 0, null, true);
    }

    public static SampleRemindersSyncEvent finish(long localId) {
        return new SampleRemindersSyncEvent(localId, 100, null, false);
    }

    /**
     * A failed sync is not syncing, reports progress 0 and holds the exception as its result.
     */
    public static SampleRemindersSyncEvent failed(long localId, CareDroidException result) {
        return new SampleRemindersSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "SampleRemindersSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
