/*
 * Cards sync state for one person. start, finish and failed build the running, completed and
 * failed phases, each with the person's local id.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the insurance and wallet cards of a person, keyed by its local id.
 */
public class CardsSyncEvent extends BaseSyncEvent {
    public final long mLocalId;

    public CardsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
        mLocalId = localId;
    }

    public static CardsSyncEvent start(long localId) {
        return new CardsSyncEvent(localId, 0, null, true);
    }

    public static CardsSyncEvent finish(long localId) {
        return new CardsSyncEvent(localId, 100, null, false);
    }

    /**
     * The error passed here is what isSuccess and isDone test, and progress goes back to 0.
     */
    public static CardsSyncEvent failed(long localId, CareDroidException result) {
        return new CardsSyncEvent(localId, 0, result, false);
    }

    @Override
    public String toString() {
        return "CardsSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
