/*
 * Records elapsed-time measurements by string key. mTimers holds a System.nanoTime start value for
 * each running key, and stop turns the elapsed nanoseconds into milliseconds, saves the result in
 * mMeasurements and removes the timer. Both maps are only touched under sLock, and getInstance
 * throws until createInstance has run.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.evvinex.caredroid.Authorities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MetricsController {

    public static final String TAG = MetricsController.class.getSimpleName();

    public static final String KEY_APP_LAUNCH = Authorities.createKeyConst(MetricsController.class.getSimpleName(), "appLaunch");

    static {
        // Calls createKeyConst for two more keys and discards the results.
        Authorities.createKeyConst(TAG, "appLaunchWaitTime");
        Authorities.createKeyConst(TAG, "signIn");
    }

    // Singleton
    public static MetricsController sInstance;
    public static final Object sLock = new Object();

    // Measurements thread safe
    public Map<String, Long> mMeasurements = new HashMap<>();
    /**
     * A key is present only while its measure is running, and its value is the start time in
     * nanoseconds.
     */
    public Map<String, Long> mTimers = new HashMap<>();

    public MetricsController(Context context) {
        mMeasurements = new HashMap<>();
    }

    /**
     * @param context The {@link Context} to use
     */
    public static void createInstance(final Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new MetricsController(context);
            }
        }
    }

    public static MetricsController getInstance() {
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            throw new IllegalStateException("Call createInstance() first");
        }
    }

    /**
     * Whether a measure with key is running
     *
     * @param key Measure key
     */
    public boolean isStarted(final String key) {
        synchronized (sLock) {
            return mTimers.containsKey(key);
        }
    }

    /**
     * Stop the measure with key
     *
     * @param key Measure key
     *
     * @return Measure time in milliseconds
     */
    public long stop(final String key) {
        synchronized (sLock) {
            long measure = -1;
            // isStarted takes sLock again, which works because Java monitors are reentrant for the
            // thread that already holds them.
            if (isStarted(key)) {
                // For example, a start of 1,000,000,000 ns read at 1,250,400,000 ns gives 250 ms,
                // because convert truncates. A key with no timer returns -1 and stores nothing.
                measure = TimeUnit.MILLISECONDS.convert(System.nanoTime() - mTimers.get(key), TimeUnit.NANOSECONDS);
                mMeasurements.put(key, measure);
                mTimers.remove(key);
            }
            return measure;
        }
    }

}
