/*
 * Wraps the module's SharedPreferences with medication keys. The constructor seeds defaults for
 * the camera flag, the schedule tab, the last view index and the added-meds counter, but only for
 * keys that are absent, so values written in earlier sessions survive. Other code reads and writes
 * through the typed methods, and MedicationUtils also writes the camera flag through mPreferences.
 * Every write here uses apply, so it is saved asynchronously.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.MedicationsListButton;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Local settings of the medication module.
 *
 * <p>Setting types:
 *
 * <ul>
 *     <li>Integer: "lastViewIndex"</li>
 * </ul>
 */
public class MedicationLocalSettings extends ModuleLocalSettings {

    public MedicationLocalSettings(Context context, String preferencesName) {
        super(context, preferencesName);

        // Each key is checked separately, so a partly filled preferences file gets only the keys
        // it lacks.
        if (!mPreferences.contains("camera_not_available")) {
            mPreferences.edit().putBoolean("camera_not_available", false).apply();
        }

        if (!mPreferences.contains("daily_schedule_tabs")) {
            mPreferences.edit().putInt("daily_schedule_tabs", 0).apply();
        }
        if (!mPreferences.contains("lastViewIndex")) {
            mPreferences.edit().putInt("lastViewIndex", 0).apply();
        }

        if (!mPreferences.contains("numMedsAdded")) {
            mPreferences.edit().putInt("numMedsAdded", 0).apply();
        }
    }

    /**
     * Increment number of meds added
     */
    public void incrementMedAdded() {
        // Reads the current count and stores it plus one, so a stored 3 becomes 4.
        int numAdded = getNumMedsAdded();
        mPreferences.edit().putInt("numMedsAdded", ++numAdded).apply();

    }

    /**
     * How many total meds were added by a user.
     */
    public int getNumMedsAdded() {
        // The default of 0 applies only if the key is gone, since the constructor seeds it.
        return mPreferences.getInt("numMedsAdded", 0);
    }

    public boolean isCameraNotAvailable() {
        // MedicationUtils sets this to true when the camera reports it is not available, and none
        // of the code here resets it.
        return mPreferences.getBoolean("camera_not_available", false);
    }

    public void setIsTypeItManually(boolean typeItManually) {
        mPreferences.edit().putBoolean("typeItManually", typeItManually).apply();
    }

    // Medication list button:

    public void setMedicationsListButton(String packageName, MedicationsListButton button) {
        // Keys end in the package name, so each package keeps its own action URL and label. A null
        // button passes null for both of that package's keys.
        if (button == null) {
            putString("medicationsListButtonCiuri." + packageName, null);
            putString("medicationsListButtonLabel." + packageName, null);
        }
        else {
            putString("medicationsListButtonCiuri." + packageName, button.mActionUrl);
            putString("medicationsListButtonLabel." + packageName, button.mLabel);
        }
    }

}
