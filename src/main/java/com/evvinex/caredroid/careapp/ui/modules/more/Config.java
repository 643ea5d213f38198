/*
 * Module configuration for the "more" module: a fixed name, a title read from resources, and null
 * as its analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "more";
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_title_more);
    }
}
