/*
 * Supplies the adherence module's configuration: its model class, settings, display title,
 * internal name, analytics event type and numeric content type. Each instance creates its settings
 * once, stored under the same name that getName returns.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig{
    public final AdherenceLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        mSettings = new AdherenceLocalSettings(context, "adherence");
    }

    @Override
    public Class getModelClass() {
        return AdherenceDataPoint.class;
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_med_tracking);
    }

    @Override
    public String getName() {
        return "adherence";
    }


    @Override
    public String getAnalyticsType() {
        return "AdherenceEvent";
    }

    @Override
    public int getContentType() {
        // This is the same value the sync check task passes when requesting a sync for unsynced
        // adherence rows.
        return 24;
    }
}
