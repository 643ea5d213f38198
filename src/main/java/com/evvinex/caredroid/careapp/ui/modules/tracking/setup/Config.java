/*
 * Module configuration for the tracking setup screen. Its settings store is opened under
 * "tracking" rather than under its own name "tracking_setup", so setup edits the tracking settings
 * store.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;

public class Config extends ModuleConfig {

    public TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        this.mSettings = new TrackingLocalSettings(context, "tracking");
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return this.mSettings;
    }

    @Override
    public String getName() {
        return "tracking_setup";
    }

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }
}
