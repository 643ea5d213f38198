package com.evvinex.caredroid.careapp.events.content;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.InheritingBus;

/**
 * EventBus that ensures all events are posted from the main thread.
 */
public final class EventProvider {

    public static final AndroidBus BUS = new AndroidBus();

    /**
     * A wrapper around Otto's Bus to run all produces/subscribers on the main thread
     */
    public static class AndroidBus extends InheritingBus {

        /**
         * Handler bound to the main looper, built once per bus.
         */
        public final Handler mainThread = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            // Posts made on the main thread go straight to Otto. Posts from other threads are
            // re-posted to the main thread, where this check then passes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        post(event);
                    }
                });
            }
        }
    }
}
