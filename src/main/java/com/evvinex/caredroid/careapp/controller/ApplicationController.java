/*
 * Keeps one process-wide controller that, when first built, compares the version code stored in a
 * private preferences file with the installed app's version code to report a first install or an
 * upgrade. After that, it counts started activities to report when the app moves between
 * foreground and background. createInstance must run before getInstance, which throws otherwise.
 * The counter is read and changed under sLock, and every callback runs synchronously inside the
 * constructor or inside that lock.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class ApplicationController {

    public static final String APP_INFOS = CareDroidAuthorities.createPrefsConst("app_infos");

    public static ApplicationController sInstance;
    public static final Object sLock = new Object();

    public final SharedPreferences mPrefs;
    public Callback mCallback = Fallback.INSTANCE;
    public int mActivityCounter = 0;

    public ApplicationController(Context context, Callback callback) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the version keys.
        mPrefs = context.getSharedPreferences(APP_INFOS, 0);
        mCallback = callback;

        SharedPreferences.Editor editor = mPrefs.edit();
        // A missing key is treated as a first launch: only currentVersion is written, and
        // previousVersion stays absent.
        if (!isPrefExists("currentVersion")) {
            editor.putInt("currentVersion", PlatformUtils.getVersionCodeSilently(context));
            mCallback.onInstall();
        } else {
            int currentVersion = mPrefs.getInt("currentVersion", -1);
            int newVersion = PlatformUtils.getVersionCodeSilently(context);
            // For example, stored 5 and installed 7 writes currentVersion 7 and previousVersion 5,
            // then calls onUpdate(5, 7). An equal or lower installed version leaves the stored
            // values untouched, and a stored -1 never counts as an update.
            if (currentVersion != -1 && currentVersion < newVersion) {
                editor.putInt("currentVersion", newVersion);
                editor.putInt("previousVersion", currentVersion);
                mCallback.onUpdate(currentVersion, newVersion);
            }
        }
        // All edits go out in one batch, and apply() persists them asynchronously after the
        // callbacks have already run.
        editor.apply();
    }

    public static synchronized ApplicationController createInstance(final Context context, Callback callback) {
        if (sInstance == null) {
            // Uses the application context so the singleton does not hold on to an Activity. Later
            // calls ignore their arguments and return the first instance, including its original
            // callback.
            sInstance = new ApplicationController(context.getApplicationContext(), callback);
        }
        return sInstance;
    }

    public static ApplicationController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Application controller instance invalid");
            }
            return sInstance;
        }
    }

    public boolean isBackgrounded() {
        synchronized (sLock) {
            return mActivityCounter == 0;
        }
    }

    public boolean hasTransitionedToForeground() {
        synchronized (sLock) {
            // True only while exactly one activity is started, which is the count right after the
            // 0 to 1 transition.
            return mActivityCounter == 1;
        }
    }

    public boolean isInForeground() {
        synchronized (sLock) {
            return mActivityCounter > 0;
        }
    }

    /**
     * Must be paired with onActivityStop for the same activity, or the count never returns to zero
     * and onAppBackgrounded is not called.
     */
    public void onActivityStart(Activity activity) {
        synchronized (sLock) {
            mActivityCounter++;
            // Fires only on the 0 to 1 step, so starting a second activity does not report the app
            // as foregrounded again.
            if (mActivityCounter == 1) {
                mCallback.onAppForegrounded(activity);
            }
        }
    }

    public void onActivityStop(Activity activity) {
        synchronized (sLock) {
            mActivityCounter--;
            // Fires only when the last started activity stops.
            if (mActivityCounter == 0) {
                mCallback.onAppBackgrounded(activity);
            }
        }
    }

    public final boolean isPrefExists(String key) {
        synchronized (sLock) {
            return mPrefs.contains(key);
        }
    }

    /*
     * Callback
     */

    public interface Callback {
        void onInstall();

        void onUpdate(int from, int to);

        void onAppForegrounded(Activity activity);

        void onAppBackgrounded(Activity activity);
    }

    /**
     * Default value of mCallback. Every method does nothing except onUpdate, which logs a warning.
     */
    public static class Fallback implements Callback {

        public static final Fallback INSTANCE = new Fallback();

        @Override
        public void onInstall() {
            // Empty
        }

        @Override
        public void onUpdate(int from, int to) {
            Log.w(ApplicationController.class.getSimpleName(), "Fallback onUpdate()");
        }

        @Override
        public void onAppForegrounded(Activity activity) {
            // Empty
        }

        @Override
        public void onAppBackgrounded(Activity activity) {
            // Empty
        }
    }

}
