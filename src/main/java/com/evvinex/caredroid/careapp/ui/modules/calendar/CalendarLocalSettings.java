package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class CalendarLocalSettings extends ModuleLocalSettings {

    /**
     * The beloved value is handed to the parent settings class, which supplies mPreferences.
     */
    public CalendarLocalSettings(Context context, String beloved) {
        super(context, beloved);
        // Initialize the empty state "got it" flag if it has never been set
        if (!mPreferences.contains("emptyStateGotIt")) {
            mPreferences.edit().putBoolean("emptyStateGotIt", false).apply();
        }
    }
}
