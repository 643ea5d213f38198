/*
 * Runs one piece of work off the main thread and delivers its outcome back on the main thread,
 * with three shared executors to choose from. Each instance wraps a Callable in a FutureTask.
 * executeOnExecutor hands the FutureTask to an executor, and the Callable calls doInBackground and
 * always posts its result through a lazily made main-thread Handler. finish then picks onCancelled
 * or onPostExecute from the mCancelled flag. The FutureTask's done hook covers tasks cancelled
 * before they started, since those never reach the Callable.
 */
package com.evvinex.caredroid.utils.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own asynchronous task: runs {@link #doInBackground} on an executor, then hands the
 * result to {@link #onPostExecute} (or {@link #onCancelled(Object)}) on the main thread. Progress
 * published from the background reaches {@link #onProgressUpdate} on the main thread.
 *
 * @param <Params>   the type of the parameters given to the task
 * @param <Progress> the type of the progress published
 * @param <Result>   the type of the result
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> {

    public enum Status {
        /** Not executed yet. */
        PENDING,
        /** Running. */
        RUNNING,
        /** Its onPostExecute or onCancelled has run. */
        FINISHED
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizing, worked: with 8 processors the core is max(2, min(7, 4)) = 4 threads and the
     * maximum is 8 * 2 + 1 = 17; with 1 processor the core is still 2 and the maximum 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * Numbers each pool's threads from 1, for example "AsyncTaskCompat #1". The counter is atomic
     * because a pool may create threads for several submitting threads at once.
     */
    private static ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + " #" + mCount.getAndIncrement());
            }
        };
    }

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = newPool("AsyncTaskCompat");

    /** A second parallel pool, for tasks that must not wait behind the first pool's. */
    public static final Executor THREAD_POOL_EXECUTOR_2 = newPool("AsyncTaskCompat-2");

    /** Runs tasks one at a time, in the order they were executed. */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /** The executor of {@link #execute}. */
    public static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

    /**
     * The pool keeps CORE_POOL_SIZE threads and queues up to 128 waiting tasks. Only when that
     * queue is full does it add threads up to MAXIMUM_POOL_SIZE, and beyond that
     * ThreadPoolExecutor's default policy rejects the task with RejectedExecutionException.
     * allowCoreThreadTimeOut lets even core threads end after 30 idle seconds.
     */
    private static Executor newPool(String name) {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), threadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Keeps at most one task in flight on THREAD_POOL_EXECUTOR; mActive is the wrapper currently
     * handed to the pool, or null when none is. Both methods lock the executor, so a task
     * finishing on a pool thread and a new execute call cannot both start a task.
     */
    private static final class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        private Runnable mActive;

        @Override
        public synchronized void execute(final Runnable runnable) {
            // The wrapper starts the next queued task from its finally block, so a task that
            // throws does not stall the queue.
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper's finally reaches
            // this task in turn.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // Takes the oldest waiting task. On an empty queue mActive becomes null, which lets
            // the next execute call restart the chain.
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    private static Handler sMainHandler;

    /**
     * Created on first use; the lock makes threads posting at the same moment share one Handler
     * bound to the main looper.
     */
    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public volatile Status mStatus = Status.PENDING;

    /**
     * mCancelled decides between onCancelled and onPostExecute in finish, and is set by cancel and
     * by a throwing doInBackground. mTaskInvoked tells whether the Callable started, so the result
     * is posted once: by the Callable when it ran, by done otherwise.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final Callable<Result> mWorker;
    private final FutureTask<Result> mFuture;
    private Params[] mParams;

    public AsyncTaskCompat() {
        mWorker = new Callable<Result>() {
            @Override
            public Result call() {
                // Set before doInBackground, so a cancel arriving while it runs leaves the posting
                // to this Callable's finally.
                mTaskInvoked.set(true);
                Result result = null;
                try {
                    // mParams was stored by executeOnExecutor before the future reached the
                    // executor.
                    result = doInBackground(mParams);
                } catch (Throwable t) {
                    // A throw counts as cancelled: the finally posts a null result, so
                    // onCancelled(null) runs on the main thread, and the rethrow reaches done as
                    // an ExecutionException.
                    mCancelled.set(true);
                    throw t;
                } finally {
                    postResult(result);
                }
                return result;
            }
        };
        mFuture = new FutureTask<Result>(mWorker) {
            // Runs on whichever thread completes or cancels the future, and get does not block
            // because the future is already done. A task cancelled before running posts null here,
            // so onCancelled(null) still runs and the status reaches FINISHED. A task cancelled
            // while running also lands in the CancellationException branch but posts nothing,
            // since its Callable does.
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    // Interrupted while waiting: nothing to deliver.
                } catch (ExecutionException e) {
                    // Rethrows doInBackground's failure on the thread that ran it, after the
                    // Callable has already posted a null result.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    private void postResult(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    /**
     * Runs on the main thread. Checking the flag here means a cancel made after doInBackground
     * returned, but before this runnable ran, still routes the result to onCancelled. FINISHED is
     * set only after the callback returns.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    public final Status getStatus() {
        return mStatus;
    }

    /**
     * Runs in the background with the parameters given to execute.
     */
    protected abstract Result doInBackground(Params... params);

    /** Runs on the main thread before {@link #doInBackground}. */
    protected void onPreExecute() {
    }

    /** Runs on the main thread with the result of {@link #doInBackground}, unless cancelled. */
    protected void onPostExecute(Result result) {
    }

    /** Runs on the main thread for each call to {@link #publishProgress}. */
    protected void onProgressUpdate(Progress... values) {
    }

    /** Runs on the main thread instead of {@link #onPostExecute} once cancelled. */
    protected void onCancelled(Result result) {
        // Forwards to the no-argument variant, so a subclass may override either one.
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Cancels the task; with mayInterruptIfRunning, the thread running it is interrupted.
     *
     * @return false when the task could not be cancelled, having already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when the future has already completed, so finish still chooses
        // onCancelled if its posted runnable has not run yet. The return value is
        // FutureTask.cancel's, which is false once the future is done.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Waits for the result.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        // Blocks until the future completes. It throws CancellationException for a cancelled task
        // and ExecutionException wrapping a doInBackground failure.
        return mFuture.get();
    }

    @SafeVarargs
    public final AsyncTaskCompat<Params, Progress, Result> execute(Params... params) {
        // sDefaultExecutor is read on each call, so changing it affects only tasks executed
        // afterwards.
        return executeOnExecutor(sDefaultExecutor, params);
    }

    @SafeVarargs
    public final AsyncTaskCompat<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // A second execute always throws IllegalStateException; the message only tells a running
        // task from a finished one.
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException(mStatus == Status.RUNNING
                    ? "Cannot execute task: the task is already running."
                    : "Cannot execute task: the task has already been executed (a task can be executed only once)");
        }
        mStatus = Status.RUNNING;
        // onPreExecute runs synchronously on the caller's thread, so it is on the main thread only
        // when execute is called from there.
        onPreExecute();
        // Stored before the future is handed over. The executor's happens-before guarantee makes
        // it visible to the thread that runs doInBackground.
        mParams = params;
        executor.execute(mFuture);
        return this;
    }

    /**
     * Called from {@link #doInBackground} to hand progress to {@link #onProgressUpdate} on the main
     * thread; ignored once cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // The cancel check happens at posting time, so progress posted just before a cancel still
        // reaches onProgressUpdate.
        if (!isCancelled()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }
}
