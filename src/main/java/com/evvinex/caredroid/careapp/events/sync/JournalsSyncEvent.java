/*
 * Immutable progress report for syncing one person's journals; the three factories build it, and
 * the local id identifies whose journals are meant.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the journals of a person, keyed by its local id.
 */
public class JournalsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public JournalsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    /**
     * A start carries progress 0 with syncing true; only failed supplies an exception, and both
     * finish and failed clear the syncing flag.
     */
    public static JournalsSyncEvent start(long localId) {
        return new JournalsSyncEvent(localId, 0, null, true);
    }

    public static JournalsSyncEvent finish(long localId) {
        return new JournalsSyncEvent(localId, 100, null, false);
    }

    public static JournalsSyncEvent failed(long localId, CareDroidException result) {
        return new JournalsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "JournalsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
