/*
 * Base task that keeps its target view weakly; subclasses call getAttachedView before touching the
 * view and skip their update when it returns null.
 */
package com.evvinex.caredroid.careapp.utils.task;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.utils.task.AsyncTaskCompat;

import java.lang.ref.WeakReference;

/**
 * A task whose result goes to a view, held weakly: the result is applied only while the view is
 * still attached.
 */
public abstract class AsyncViewTask<Params, Progress, Result> extends AsyncTaskCompat<Params, Progress, Result> {

    public final WeakReference<View> mViewReference;

    public AsyncViewTask(View view) {
        mViewReference = new WeakReference<>(view);
    }

    /**
     * @return the view, or null once it is gone or detached from its window.
     */
    public View getAttachedView() {
        final View view = mViewReference.get();
        // A view that is still referenced but detached, for example after its screen closed, also
        // counts as gone.
        return view != null && ViewCompat.isAttachedToWindow(view) ? view : null;
    }
}
