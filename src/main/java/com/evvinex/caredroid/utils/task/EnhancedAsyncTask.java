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
    public EnhancedAsyncTask(Tracker tracker) {
        if (tracker != null) {
            tracker.add(this);
        }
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
        private final List<AsyncTaskCompat<?, ?, ?>> mTasks = new ArrayList<>();

        synchronized void add(AsyncTaskCompat<?, ?, ?> task) {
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
            for (AsyncTaskCompat<?, ?, ?> task : mTasks) {
                task.cancel(true);
            }
            mTasks.clear();
        }

        private void prune() {
            for (int i = mTasks.size() - 1; i >= 0; i--) {
                final AsyncTaskCompat<?, ?, ?> task = mTasks.get(i);
                if (task.getStatus() == Status.FINISHED || task.isCancelled()) {
                    mTasks.remove(i);
                }
            }
        }
    }
}
