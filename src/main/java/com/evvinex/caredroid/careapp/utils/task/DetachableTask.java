/*
 * Base task holding a strong reference to its activity, which the activity swaps through attach
 * and detach across recreation. The three accessors are synchronized on the task, so a background
 * thread calling getActivity sees the latest attach or detach. Callers must check for null, since
 * a detached task has no activity.
 */
package com.evvinex.caredroid.careapp.utils.task;

import android.app.Activity;

import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;

/**
 * A task working for an activity that can outlive it: the activity detaches the task when it is
 * destroyed for a configuration change, and the new activity attaches it again and, if the task
 * is done meanwhile, picks up its result.
 *
 * @param <A> the type of the activity
 */
public abstract class DetachableTask<A extends Activity, Params, Progress, Result> extends EnhancedAsyncTask<Params, Progress, Result> {

    private A mActivity;

    public DetachableTask(A activity) {
        this(activity, null);
    }

    public DetachableTask(A activity, Tracker tracker) {
        super(tracker);
        mActivity = activity;
    }

    /**
     * @return the activity attached, or null while detached.
     */
    public synchronized A getActivity() {
        return mActivity;
    }

    public synchronized void attach(A activity) {
        mActivity = activity;
    }

    public synchronized void detach() {
        mActivity = null;
    }

    /**
     * @return true once the task has finished (its onSuccess or onCancelled has run).
     */
    public boolean isDone() {
        // Not synchronized: it reads the task's own status, not mActivity.
        return getStatus() == Status.FINISHED;
    }
}
