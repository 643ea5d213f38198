/*
 * Calendar-events sync state for one person, told apart from other persons' syncs by mLocalId.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the calendar events of a person, keyed by its local id.
 */
public class CalendarEventsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public CalendarEventsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static CalendarEventsSyncEvent start(long localId) {
        return new CalendarEventsSyncEvent(localId, 0, null, true);
    }

    /**
     * finish is the only factory that gives progress 100, the value isDone requires.
     */
    public static CalendarEventsSyncEvent finish(long localId) {
        return new CalendarEventsSyncEvent(localId, 100, null, false);
    }

    /**
     * failed resets progress to 0 whatever was reached, so a failure never counts as done.
     */
    public static CalendarEventsSyncEvent failed(long localId, CareDroidException result) {
        return new CalendarEventsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "CalendarEventsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
