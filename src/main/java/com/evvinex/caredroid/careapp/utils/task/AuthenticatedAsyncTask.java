/*
 * Wraps the subclass's run in session checks inside doInBackground, so subclasses supply run and
 * inherit the locking and error reporting. The context is held weakly and read only through
 * getActivity, which yields null for a context that is not an activity.
 */
package com.evvinex.caredroid.careapp.utils.task;

import android.app.Activity;
import android.content.Context;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;

import java.lang.ref.WeakReference;

/**
 * A task whose work needs the signed-in session: {@link #run} runs only while a session is active,
 * holding the session lock so that the session cannot end meanwhile. Without a session, or when
 * the lock cannot be taken, nothing runs and the result is null.
 */
public abstract class AuthenticatedAsyncTask<Params, Progress, Result> extends EnhancedAsyncTask<Params, Progress, Result> {

    private final WeakReference<Context> mContextRef;

    public AuthenticatedAsyncTask() {
        // Without a context or tracker, getActivity always returns null.
        this(null, null);
    }

    /**
     * @param context the screen (or context) the task works for, held weakly
     * @param tracker the tracker following this task, or null
     */
    public AuthenticatedAsyncTask(Context context, Tracker tracker) {
        super(tracker);
        mContextRef = new WeakReference<>(context);
    }

    /**
     * @return the activity the task works for, or null once it is gone (or when it was given none).
     */
    public Activity getActivity() {
        final Context context = mContextRef.get();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The work, run in the background while the session is locked.
     */
    protected abstract Result run(Params... params) throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        final SessionController sessionController = SessionController.getInstance();
        // The lock is tried only when a session is active, under the subclass's simple name as
        // tag; returning here skips the finally block, so there is no unlock without a lock.
        if (!sessionController.isSessionActive() || !sessionController.lockSession(getClass().getSimpleName())) {
            return null;
        }
        try {
            return run(params);
        } catch (Exception e) {
            // Failures are reported and also end in null, so the result alone cannot tell a failed
            // run from a missing session.
            CareDroidBugReport.report("Failed to run " + getClass().getSimpleName(), e);
            return null;
        } finally {
            // The lock was taken above, so it is released whatever the session state is now.
            sessionController.unlockSession();
        }
    }
}
