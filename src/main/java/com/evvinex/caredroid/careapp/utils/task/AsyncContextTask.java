/*
 * Base task that keeps its context only weakly; subclasses read mContextReference.get() and must
 * handle null once the context has been collected.
 */
package com.evvinex.caredroid.careapp.utils.task;

import android.content.Context;

import com.evvinex.caredroid.utils.task.AsyncTaskCompat;

import java.lang.ref.WeakReference;

/**
 * A task needing a context, held weakly so that the task does not keep a screen alive.
 */
public abstract class AsyncContextTask<Params, Progress, Result> extends AsyncTaskCompat<Params, Progress, Result> {

    public final WeakReference<Context> mContextReference;

    public AsyncContextTask(Context context) {
        mContextReference = new WeakReference<>(context);
    }
}
