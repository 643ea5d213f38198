/*
 * Adherence module settings that seed two preference defaults on construction: a view counter
 * starting at 0 and a reminders hint flag starting as true.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class AdherenceLocalSettings extends ModuleLocalSettings {
    public AdherenceLocalSettings(Context context, String name) {
        super(context,name);
        // Existing values are kept; only absent keys are written.
        if (!mPreferences.contains("scheduledViewed")) {
            mPreferences.edit().putInt("scheduledViewed", 0).apply();
        }

        if (!mPreferences.contains("showRemindersHint")) {
            mPreferences.edit().putBoolean("showRemindersHint", true).apply();
        }
    }
}
