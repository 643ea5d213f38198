/*
 * Keeps one process-wide wrapper around a private preferences file of debug flags and seeds its
 * defaults when it is first built. create must run before get, which returns null until then.
 * Reads and editor creation both go through the shared lock.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

/**
 * Easy access to debug parameters stored in shared preferences.
 */
public class DebugPrefs {

    public static final String PREFS_FILE_NAME = CareDroidAuthorities.createPrefsConst("debug_app_params");

    public static final Object sLock = new Object();

    public static DebugPrefs sInstance = null;

    public SharedPreferences mPrefs;

    public DebugPrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        initDefault(mPrefs);
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context.
     */
    public static DebugPrefs create(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new DebugPrefs(context);
            }
        }
        return sInstance;
    }

    public static DebugPrefs get() {
        synchronized (sLock) {
            return sInstance;
        }
    }

    /**
     * Writes only the keys that are absent, so values already saved survive; apply commits
     * asynchronously.
     */
    public static void initDefault(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        if (!prefs.contains("DEBUG_FRAGMENTS")) edit.putBoolean("DEBUG_FRAGMENTS", false);
        if (!prefs.contains("SMART_LOCK_HINT")) edit.putBoolean("SMART_LOCK_HINT", true);
        if (!prefs.contains("TIME_CURRENT_VS_ELAPSED")) edit.putLong("TIME_CURRENT_VS_ELAPSED", 0L);
        if (!prefs.contains("LOG_NETWORK_REQUESTS")) edit.putBoolean("LOG_NETWORK_REQUESTS", true);
        edit.apply();
    }

    public boolean getBoolean(final String key) {
        synchronized (sLock) {
            // A missing key reads as false.
            return mPrefs.getBoolean(key, false);
        }
    }

    public SharedPreferences.Editor getEditor() {
        synchronized (sLock) {
            // The caller must apply or commit the returned editor; the lock covers only its
            // creation.
            return mPrefs.edit();
        }
    }

    public int getInt(String key) {
        synchronized (sLock) {
            // A missing key reads as 0.
            return mPrefs.getInt(key, 0);
        }
    }
}
