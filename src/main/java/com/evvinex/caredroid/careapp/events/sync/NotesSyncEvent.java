/*
 * Value posted for the notes sync of one person; the static factories set progress, error and
 * syncing together, so the three always agree for each phase.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the notes of a person, keyed by its local id.
 */
public class NotesSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public NotesSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static NotesSyncEvent start(long localId) {
        return new NotesSyncEvent(localId, 0, null, true);
    }

    public static NotesSyncEvent finish(long localId) {
        return new NotesSyncEvent(localId, 100, null, false);
    }

    /**
     * The exception is kept as given; a null argument yields an event with no result, syncing
     * false and progress 0.
     */
    public static NotesSyncEvent failed(long localId, CareDroidException result) {
        return new NotesSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "NotesSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
