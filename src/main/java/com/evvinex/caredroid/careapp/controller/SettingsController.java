/*
 * Keeps app-wide settings in one private SharedPreferences file behind a single shared instance,
 * which createInstance builds and getInstance returns. The constructor fills in a default for
 * every key not yet stored and restores the saved domain. From that domain, setDomain derives the
 * API path, identity endpoint, production webview flag and maps host, all held in memory fields.
 * Reads and writes go through sLock, and writes use apply, so the in-memory preference values
 * change at once while the disk write happens later. Reminder toggles are stored as serialized
 * per-id lists, and changes to them can be announced to registered Callback listeners.
 */
package com.evvinex.caredroid.careapp.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.SampleReminder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("ConstantConditions")
public class SettingsController {

    /**
     * Name of the preference file, built by passing "settings" to
     * CareDroidAuthorities.createPrefsConst; the constructor opens this file in private mode.
     */
    public static final String SETTINGS = CareDroidAuthorities.createPrefsConst("settings");

    /**
     * Domain used when none is saved; setDomain compares against this exact string to choose the
     * production endpoints.
     */
    private static final String DEFAULT_DOMAIN = "https://wellness.retailer.example";

    private static final String PREF_DOMAIN = "httpDefaultDomain";
    
    private static final String OPEN_COUNT = "appOpenedCount";

    private static final String PREF_MEDICATIONS_REMINDERS = "medicationsReminders";
    
    private static final String PREF_TRACKERS_REMINDERS = "trackersReminders";
    
    private static final String LAST_APP_OPENED = "lastAppTime";
    
    private static final String CURRENT_BELOVED = "currentBeloved";
    
    private static final String UPDATE_TIMEZONE = "updateTimezone";
    
    private static final String PREF_CONTACTS_PERMISSION_REQUESTED = "contactsPermissionRequest";
    
    /**
     * Single shared instance; createInstance fills it once, and until then getInstance throws
     * IllegalStateException.
     */
    public static SettingsController sInstance = null;
    /**
     * Lock held by getInstance and by every accessor and mutator below around preference and field
     * access.
     */
    public static final Object sLock = new Object();

    // The identity end point is derived from the domain.
    public boolean       mUseProductionAuthWebview;
    /**
     * Domain, API path and identity endpoint are set together by setDomain, and the endpoint also
     * by setUseProductionIdentityEndPoint.
     */
    public String        mDomain;
    public String        mApiPath;
    public String        mIdentityEndpoint;
    // The Places and Geocoding host follows the domain too (PlacesApi).
    public String        mMapsDomain;

    public final SharedPreferences mPrefs;

    /**
     * Listeners told about reminder toggles; wrapping in a synchronized set makes each single add
     * or remove call synchronized.
     */
    public final Set<Callback> mSettingsCallbacks;

    /**
     * Builds the instance on the first call from the application context, so the object keeps no
     * activity context; later calls ignore the argument and return the same instance.
     */
    public static synchronized SettingsController createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Requires createInstance to have run first; otherwise it throws instead of returning null.
     */
    public static SettingsController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Settings controller instance invalid");
            }
            return sInstance;
        }
    }

    /**
     * SettingsController listener
     */
    public interface Callback {

        void onSettingsNotificationChanged(int notification, boolean enabled);

    }

    /**
     * Seeds only keys not yet stored and leaves stored values alone, so a restart keeps earlier
     * settings.
     */
    public SettingsController(Context service) {
        mPrefs = service.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        mSettingsCallbacks = Collections.synchronizedSet(new HashSet<Callback>());

        // This one editor collects all seeded defaults and commits them with a single apply at the
        // end.
        SharedPreferences.Editor pref = mPrefs.edit();
        // setDomain runs on both branches so the derived fields are filled before the instance is
        // used; it saves the domain through its own editor.
        if (!isPrefExists(PREF_DOMAIN)) {
            setDomain(DEFAULT_DOMAIN);
        } else {
            setDomain(Objects.requireNonNull(mPrefs.getString(PREF_DOMAIN, DEFAULT_DOMAIN)));
        }
        // Starting at 0 means the first incrementAppOpenedCount call stores 1.
        if (!isPrefExists(OPEN_COUNT)) {
            pref.putInt(OPEN_COUNT, 0);
        }
        if (!isPrefExists(PREF_MEDICATIONS_REMINDERS)) {
            pref.putString(PREF_MEDICATIONS_REMINDERS, MedicationReminder.SettingsList.createEmpty());
        }
        if (!isPrefExists(PREF_TRACKERS_REMINDERS)) {
            pref.putString(PREF_TRACKERS_REMINDERS, SampleReminder.SettingsList.createEmpty());
        }
        // On first launch the current time is recorded as the last-opened time.
        if (!isPrefExists(LAST_APP_OPENED)) {
            pref.putLong(LAST_APP_OPENED, System.currentTimeMillis());
        }
        // The person id reads as 0 until setCurrentPersonLocalId is called.
        if (!isPrefExists(CURRENT_BELOVED)) {
            pref.putLong(CURRENT_BELOVED, 0);
        }
        if (!isPrefExists(UPDATE_TIMEZONE)) {
            pref.putBoolean(UPDATE_TIMEZONE, false);
        }
        if (!isPrefExists(PREF_CONTACTS_PERMISSION_REQUESTED)) {
            pref.putBoolean(PREF_CONTACTS_PERMISSION_REQUESTED, false);
        }
        pref.apply();
    }

    @SuppressLint("NewApi")
    public void clearPrefs() {
        // Removes every key, including the seeded defaults; the in-memory domain fields keep their
        // values until setDomain runs again.
        synchronized (sLock) {
            mPrefs.edit().clear().apply();
        }
    }

    /**
     * The constructor uses this to seed only absent keys; a key stored with any value, including
     * false or 0, counts as present.
     */
    public final boolean isPrefExists(String prefKey) {
        synchronized (sLock) {
            return mPrefs.contains(prefKey);
        }
    }

    /**
     * Returns 0 when no id is stored.
     */
    public long getCurrentPersonLocalId() {
        synchronized (sLock) {
            return mPrefs.getLong(CURRENT_BELOVED, 0);
        }
    }

    /**
     * Returns true for any id not yet in the stored list, so reminders default to on; an id that
     * is stored returns its saved flag.
     */
    public boolean isMedicationsRemindersActivated(String reminderId) {
        boolean isMedicationsRemindersActivated = false;
        synchronized (sLock) {
            // deserialize receives null when the key is missing.
            final MedicationReminder.SettingsList list = MedicationReminder.SettingsList.deserialize(mPrefs.getString(PREF_MEDICATIONS_REMINDERS, null));
            if (list != null) {
                if (!list.containsKey(reminderId)) {
                    isMedicationsRemindersActivated = true;
                } else {
                    if (list.containsKey(reminderId)) {
                        isMedicationsRemindersActivated = list.get(reminderId);
                    }
                }
            } else { // settings are plain empty
                // When deserialization yields null, the id is saved as activated without notifying
                // listeners; Java monitors are reentrant, so the setter taking sLock again does
                // not block.
                isMedicationsRemindersActivated = true;
                setIsMedicationsRemindersActivated(reminderId, isMedicationsRemindersActivated, false);
            }
        }
        return isMedicationsRemindersActivated;
    }

    /**
     * Same lookup and default-to-true rule as isMedicationsRemindersActivated, applied to the
     * trackers reminder list.
     */
    public boolean isTrackersRemindersActivated(String reminderId) {
        boolean isMedicationsRemindersActivated = false;
        synchronized (sLock) {
            final SampleReminder.SettingsList list = SampleReminder.SettingsList.deserialize(mPrefs.getString(PREF_TRACKERS_REMINDERS, null));
            if (list != null) {
                if (!list.containsKey(reminderId)) {
                    isMedicationsRemindersActivated = true;
                } else {
                    if (list.containsKey(reminderId)) {
                        isMedicationsRemindersActivated = list.get(reminderId);
                    }
                }
            } else { // settings are plain empty
                isMedicationsRemindersActivated = true;
                setIsTrackersRemindersActivated(reminderId, isMedicationsRemindersActivated, false);
            }
        }
        return isMedicationsRemindersActivated;
    }

    public String getCzDomain() {
        synchronized (sLock) {
            return mDomain;
        }
    }

    /**
     * Persists the id only; no listeners are notified.
     */
    public void setCurrentPersonLocalId(long localId) {
        String.format("setCurrentPersonLocalId(%d)", localId);
        synchronized (sLock) {
            final SharedPreferences.Editor pref = mPrefs.edit();
            pref.putLong(CURRENT_BELOVED, localId);
            pref.apply();
        }
    }

    public String getIdentityEndPoint() {
        synchronized (sLock) {
            return mIdentityEndpoint;
        }
    }

    public String getMapsDomain() {
        synchronized (sLock) {
            return mMapsDomain;
        }
    }

    public String getCzApiPath() {
        synchronized (sLock) {
            return mApiPath;
        }
    }

    public void incrementAppOpenedCount() {
        synchronized (sLock) {
            // A missing key reads as 1 and is stored as 2; with the constructor's seeded 0, the
            // first call stores 1.
            int count = mPrefs.getInt(OPEN_COUNT, 1) + 1;
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(OPEN_COUNT, count);
            editor.apply();
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds, replacing the value seeded on first
     * launch.
     */
    public void setLastAppTime() {
        synchronized (sLock) {
            final SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong(LAST_APP_OPENED, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Only the exact DEFAULT_DOMAIN string selects the production identity endpoint and webview;
     * any other domain, even a trailing-slash variant, selects the endpoint and webview on that domain.
     */
    public void setDomain(String domain) {
        synchronized (sLock) {
            mDomain = domain;
            final SharedPreferences.Editor pref = mPrefs.edit();
            pref.putString(PREF_DOMAIN, domain);
            // One specific sentinel domain gets a placeholder API path; every other domain uses
            // "api/v1".
            if (domain.equals("<must override this if you need it>")) {
                mApiPath = "<must override this>";
            } else {
                mApiPath = "api/v1";
            }
            boolean useProdEndPoint = domain.equals(DEFAULT_DOMAIN);
            setUseProductionAuthWebview(useProdEndPoint);
            // mDomain must already hold the new domain here, because the non-production identity
            // endpoint is built from it.
            setUseProductionIdentityEndPoint(useProdEndPoint);
            mMapsDomain = useProdEndPoint ? "https://maps.googleapis.com" : domain;
            pref.apply();
        }
    }

    /**
     * Reads the stored list, creates an empty one if deserialization yields null, sets this id's
     * flag and writes the whole list back.
     */
    public void setIsMedicationsRemindersActivated(String reminderId, boolean isActivated, boolean callListeners) {
        synchronized (sLock) {
            MedicationReminder.SettingsList list = MedicationReminder.SettingsList.deserialize(mPrefs.getString(PREF_MEDICATIONS_REMINDERS, null));
            if (list == null) {
                list = MedicationReminder.SettingsList.create();
            }
            list.put(reminderId, isActivated);
            SharedPreferences.Editor pref = mPrefs.edit();
            pref.putString(PREF_MEDICATIONS_REMINDERS, list.serialize());
            pref.apply();
        }
        // Listeners run after sLock is released, and each receives code 2 with the new flag.
        if (callListeners) {
            for (Callback callback : mSettingsCallbacks) {
                callback.onSettingsNotificationChanged(2, isActivated);
            }
        }
    }

    /**
     * Same read-modify-write as setIsMedicationsRemindersActivated on the trackers list, but
     * listeners receive code 22.
     */
    public void setIsTrackersRemindersActivated(String reminderId, boolean isActivated, boolean callListeners) {
        synchronized (sLock) {
            SampleReminder.SettingsList list = SampleReminder.SettingsList.deserialize(mPrefs.getString(PREF_TRACKERS_REMINDERS, null));
            if (list == null) {
                list = SampleReminder.SettingsList.create();
            }
            list.put(reminderId, isActivated);
            SharedPreferences.Editor pref = mPrefs.edit();
            pref.putString(PREF_TRACKERS_REMINDERS, list.serialize());
            pref.apply();
        }
        if (callListeners) {
            for (Callback callback : mSettingsCallbacks) {
                callback.onSettingsNotificationChanged(22, isActivated);
            }
        }
    }

    public void setUseProductionAuthWebview(boolean prod) {
        synchronized (sLock) {
            mUseProductionAuthWebview = prod;
        }
    }

    public boolean getUseProductionAuthWebview() {
        synchronized (sLock) {
            return mUseProductionAuthWebview;
        }
    }

    /**
     * Changes only mIdentityEndpoint; setDomain sets the webview flag and maps host separately.
     */
    public final void setUseProductionIdentityEndPoint(boolean prod) {
        synchronized (sLock) {
            if (prod) {
                mIdentityEndpoint = "https://www.retailer.example/account/electrode/api";
            } else {
                mIdentityEndpoint = mDomain + "/account/electrode/api";
            }
        }
    }
    /**
     * Returns false when no value has been stored.
     */
    public boolean shouldUpdateTimezone() {
        synchronized (sLock) {
            return mPrefs.getBoolean(UPDATE_TIMEZONE, false);
        }
    }

    public void setUpdateTimezone(boolean update) {
        synchronized (sLock) {
            final SharedPreferences.Editor pref = mPrefs.edit();
            pref.putBoolean(UPDATE_TIMEZONE, update);
            pref.apply();
        }
    }

}
