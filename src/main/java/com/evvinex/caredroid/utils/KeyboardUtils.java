/*
 * Hides the soft keyboard a short time after the call, on the main thread. The posted task holds
 * the activity until it runs. It takes the window token from the view focused at that moment, or
 * from the decor view when nothing has focus, so there is always a window to name.
 */
package com.evvinex.caredroid.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public final class KeyboardUtils {
    /** Leaves time for a closing dialog to give the focus back. */
    private static final long HIDE_DELAY_MS = 100;

    private KeyboardUtils() {
    }

    /**
     * Hides the soft keyboard of the activity a moment later.
     */
    public static void hideSoftKeyboardDelayed(final Activity activity) {
        if (activity == null) {
            return;
        }
        // Posting to the main looper lets this be called from any thread, while the view and input
        // method calls run on the main one.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                View focused = activity.getCurrentFocus();
                if (focused == null) {
                    focused = activity.getWindow().getDecorView();
                }
                final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    // The flag 0 asks for no special hiding behaviour.
                    manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        }, HIDE_DELAY_MS);
    }
}
