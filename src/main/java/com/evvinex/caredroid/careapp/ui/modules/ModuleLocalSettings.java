/*
 * Per-module key-value storage on a private SharedPreferences file named MODULE_PREFS_PREFIX plus
 * the module name, so each module name gets its own file. Reads return the given default, or null,
 * when a key is absent, and writes use apply. Listeners sit in one static set shared by all
 * instances, and notifyChanges is not run by the put methods, so a caller must call it after
 * writing to reach every registered callback.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ModuleLocalSettings {

    public interface Callback {

        void onModuleLocalSettingsChanged(String name);
    }

    public static final String        MODULE_PREFS_PREFIX = CareDroidAuthorities.createPrefsConst("modules.localsettings.");
    public static final Object        sLock               = new Object();
    /**
     * Weak keys let a callback be garbage-collected without unregistering; every access goes
     * through sLock since the backing WeakHashMap is not synchronized.
     */
    public static final Set<Callback> sCallbacks          = Collections.newSetFromMap(new WeakHashMap<>());
    public final        SharedPreferences mPreferences;

    public ModuleLocalSettings(Context context, String moduleName) {
        mPreferences = context.getSharedPreferences(MODULE_PREFS_PREFIX + moduleName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public Set<String> getStringSet(String key) {
        return mPreferences.getStringSet(key, null);
    }

    public void notifyChanges(String key) {
        synchronized (sLock) {
            for (Callback callback : sCallbacks) {
                if (callback != null) {
                    // sLock is held while callbacks run, so a callback must not register or
                    // unregister from inside this call, as that would change the set during the
                    // loop.
                    callback.onModuleLocalSettingsChanged(key);
                }
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background; no
        // callback is notified here.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }

    public void registerCallback(Callback callback) {
        synchronized (sLock) {
            sCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        synchronized (sLock) {
            sCallbacks.remove(callback);
        }
    }
}
