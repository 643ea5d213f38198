/*
 * Module configuration for the scan promote module: it gives the module its name and registers the
 * start-scanning URI pattern with a resolver built from this config's context.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "medications_scan_promote";
    }

    @Override
    public String getAnalyticsType() {
        // No analytics type is reported for this module.
        return null;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(MedicationsScanPromoteResolver.MEDICATIONS_ALL_START_SCANNER_CIURI, new MedicationsScanPromoteResolver(mContext, this));
    }

}
