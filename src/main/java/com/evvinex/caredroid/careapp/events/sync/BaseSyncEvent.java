/*
 * Common base of the sync events: subclasses add the key of what is synced, plus static factories
 * that set these three fields for each phase.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of a sync posted on the bus: its progress (0 when it starts or fails, 100 when it
 * finishes), its failure if any, and whether it still runs.
 */
public abstract class BaseSyncEvent {
    public final int mProgress;
    public final CareDroidException mResult;
    public final boolean mIsSyncing;

    protected BaseSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    /**
     * @return true unless the sync failed.
     */
    public boolean isSuccess() {
        return CareDroidException.isSuccess(mResult);
    }

    /**
     * @return true once the sync has finished successfully.
     */
    public boolean isDone() {
        // All three conditions must hold: a failure with progress 100 is not done, and a started
        // event, at progress 0, never is.
        return mProgress == 100 && !mIsSyncing && isSuccess();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
