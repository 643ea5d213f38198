/*
 * Configuration of the tracking reminders module: it ties the module to the Sample model, a
 * settings store keyed "tracking", the analytics label "Tracking" and the module name
 * "tracking_reminder", each handed to the ModuleConfig base as a fixed value.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;

public class Config extends ModuleConfig
{

    public final TrackingLocalSettings mSettings;

    public Config (@NonNull Context context)
    {
        super(context);
        // Created once here, so every call to getModuleSettings returns this same instance rather
        // than building a new one.
        mSettings = new TrackingLocalSettings(context, "tracking");
    }

    //region Properties
    @Override
    public Class getModelClass ()
    {
        return Sample.class;
    }

    @NonNull
    @Override
    public ModuleLocalSettings getModuleSettings ()
    {
        return mSettings;
    }

    @NonNull
    @Override
    public String getAnalyticsType ()
    {
        return "Tracking";
    }

    @Override
    public int getContentType()
    {
        return 20;
    }

    @NonNull
    @Override
    public String getName ()
    {
        return "tracking_reminder";
    }
    //endregion

}
