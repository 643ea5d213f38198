/*
 * Describes the medication share-preview module to the module system. It registers a
 * MedicationShareResolver for the all-medications export URI and reports Medication as the model
 * class. It also supplies a localized title, a fixed module name, the analytics type and content
 * type 2.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher uriMatcher) {
        // The resolver gets the context and this config, and it is the only URI handled here.
        uriMatcher.addURI(MedicationShareResolver.MEDICATIONS_ALL_EXPORT_CIURI, new MedicationShareResolver(mContext, this));
    }

    @Override
    public Class getModelClass () {
        return Medication.class;
    }

    @Override
    public String getTitle () {
        return mResources.getString(R.string.module_medication_share_previews_title);
    }

    @Override
    public String getName() { return "medications_share_previews"; }

    @Override
    public String getAnalyticsType() {
        return "Medication";
    }

    @Override
    public int getContentType() {
        return 2;
    }
}
