/*
 * The constructor creates one ScannerLocalSettings per config instance, and getModuleSettings
 * hands back that same object, so every caller shares it for the config's lifetime.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Module config for "scanner" (medication and card scans). It binds no CiUri; the scanners read
 * its ScannerLocalSettings through ModulesProvider.get("scanner").
 */
public class Config extends ModuleConfig {

    /**
     * This field is final and set once in the constructor, so getModuleSettings always returns
     * this instance.
     */
    public final ScannerLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        // The settings name matches the module name returned by getName().
        mSettings = new ScannerLocalSettings(context, "scanner");
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public String getName() {
        return "scanner";
    }

    @Override
    public String getAnalyticsType() {
        // Returns null, so this module reports no analytics type.
        return null;
    }
}
