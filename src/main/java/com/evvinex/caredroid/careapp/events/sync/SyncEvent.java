/*
 * Reports the whole sync run rather than one area, so it carries no id; besides the usual phases
 * it marks a cancelled run, which keeps its enforce state, and an entity removed on the server.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the whole sync run by the sync adapter.
 */
public class SyncEvent extends BaseSyncEvent {
    /** True when the sync found that the entity being edited or shown was deleted on the server. */
    public final boolean mIsEntityGone;
    /** The state the sync adapter was cancelled for (a SyncAdapter.EnforceState), when it was cancelled. */
    public final Enum<?> mEnforceState;

    public SyncEvent(int progress, CareDroidException result, boolean isSyncing, boolean isEntityGone, Enum<?> enforceState) {
        super(progress, result, isSyncing);
        mIsEntityGone = isEntityGone;
        mEnforceState = enforceState;
    }

    public static SyncEvent start() {
        return new SyncEvent(0, null, true, false, null);
    }

    /**
     * Intermediate steps keep syncing true with the caller's progress value; nothing here bounds
     * it to the range 0 to 100.
     */
    public static SyncEvent progress(int progress) {
        return new SyncEvent(progress, null, true, false, null);
    }

    public static SyncEvent finish() {
        return new SyncEvent(100, null, false, false, null);
    }

    public static SyncEvent failed(CareDroidException result) {
        return new SyncEvent(0, result, false, false, null);
    }

    /**
     * A cancelled sync stops without a failure: listeners stop their progress indicators.
     */
    public static SyncEvent cancelled(Enum<?> enforceState) {
        // Progress 100 with no result makes a cancelled run look finished to a listener that
        // checks only those fields; mEnforceState is what sets it apart.
        return new SyncEvent(100, null, false, false, enforceState);
    }

    /**
     * The entity the user works on is gone from the server; the reason is carried as the result.
     */
    public static SyncEvent entityGone(CareDroidException reason) {
        // The reason travels in mResult like a failure, but progress is 100 and mIsEntityGone is
        // true, so check the flag before treating the event as an error.
        return new SyncEvent(100, reason, false, true, null);
    }

    @Override
    public String toString() {
        return "SyncEvent{mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing
                + ", mIsEntityGone=" + mIsEntityGone + ", mEnforceState=" + mEnforceState + '}';
    }
}
