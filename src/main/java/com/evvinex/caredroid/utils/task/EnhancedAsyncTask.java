/*
 * Adds a per-owner registry of tasks to AsyncTaskCompat, plus shortcuts for its executors. A task
 * given a Tracker registers itself in its constructor. The Tracker locks on itself and drops
 * finished or cancelled tasks whenever one is added or looked up. It can cancel all its tasks, or
 * every other task of one concrete class. Results reach onSuccess only through onPostExecute, so a
 * cancelled task never calls it.
 */
package com.evvinex.caredroid.utils.task;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AsyncTaskCompat} reporting its result to {@link #onSuccess}, which a {@link Tracker}
 * can follow so that its owner (a screen, a service) cancels its tasks when it goes away.
 */
public abstract class EnhancedAsyncTask<Params, Progress, Result> extends AsyncTaskCompat<Params, Progress, Result> {

    /**
     * @param tracker the tracker following this task, or null
     */
    private final Tracker mTracker;

    public EnhancedAsyncTask(Tracker tracker) {
        mTracker = tracker;
        // Registration happens at construction, so cancelling through the tracker also reaches
        // tasks that have not been executed yet.
        if (tracker != null) {
            tracker.add(this);
        }
    }

    /**
     * The tracker following this task, or null.
     */
    public Tracker getTracker() {
        return mTracker;
    }

    /**
     * Executes the task on the parallel pool.
     */
    @SafeVarargs
    public final EnhancedAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }

    /**
     * Executes the task after the tasks executed serially before it.
     */
    @SafeVarargs
    public final EnhancedAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        executeOnExecutor(SERIAL_EXECUTOR, params);
        return this;
    }

    /**
     * Cancels the tasks of the same class that this task's tracker still follows, then executes
     * this one on the parallel pool.
     */
    @SafeVarargs
    public final EnhancedAsyncTask<Params, Progress, Result> cancelPreviousAndExecuteParallel(Params... params) {
        if (mTracker != null) {
            // Runs before this task is queued; cancelled older tasks of the same class send their
            // results to onCancelled instead of onSuccess. A task without a tracker skips this
            // step.
            mTracker.cancelOthersOfClass(this);
        }
        return executeParallel(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        onSuccess(result);
    }

    /**
     * Runs on the main thread with the result of the task, unless it was cancelled.
     */
    protected void onSuccess(Result result) {
    }

    /**
     * Follows the tasks of one owner.
     */
    public static class Tracker {
        /**
         * Holds each task until prune, cancelOthersOfClass or cancellAllInterrupt removes it;
         * every access is synchronized on the Tracker.
         */
        private final List<AsyncTaskCompat<?, ?, ?>> mTasks = new ArrayList<>();

        synchronized void add(AsyncTaskCompat<?, ?, ?> task) {
            // Pruning on each add keeps the list from growing with finished tasks.
            prune();
            mTasks.add(task);
        }

        /**
         * @return true when the task is followed here and has neither finished nor been cancelled.
         */
        public synchronized boolean containsTask(AsyncTaskCompat<?, ?, ?> task) {
            prune();
            return task != null && mTasks.contains(task);
        }

        /**
         * Cancels every task followed, interrupting those running.
         */
        public synchronized void cancellAllInterrupt() {
            // cancel(true) interrupts only a task already running on a thread. The list is emptied
            // whether or not each cancel succeeded.
            for (AsyncTaskCompat<?, ?, ?> task : mTasks) {
                task.cancel(true);
            }
            mTasks.clear();
        }

        /**
         * Cancels, interrupting them, the tasks followed of the same class as the one given, but that one.
         */
        synchronized void cancelOthersOfClass(AsyncTaskCompat<?, ?, ?> task) {
            // Walks from the end so removing index i leaves the indexes still to visit unchanged.
            // Classes are compared exactly, so a subclass of the given task's class keeps running.
            for (int i = mTasks.size() - 1; i >= 0; i--) {
                final AsyncTaskCompat<?, ?, ?> other = mTasks.get(i);
                if (other != task && other.getClass() == task.getClass()) {
                    other.cancel(true);
                    mTasks.remove(i);
                }
            }
        }

        private void prune() {
            for (int i = mTasks.size() - 1; i >= 0; i--) {
                final AsyncTaskCompat<?, ?, ?> task = mTasks.get(i);
                // FINISHED is set on the main thread after the callback, so a task whose result is
                // still in transit stays listed until then, unless it was cancelled.
                if (task.getStatus() == Status.FINISHED || task.isCancelled()) {
                    mTasks.remove(i);
                }
            }
        }
    }
}
