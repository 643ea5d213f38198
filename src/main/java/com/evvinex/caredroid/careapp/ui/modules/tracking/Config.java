/*
 * Registers the tracking module with the app. It binds two URI patterns, each to a resolver that
 * receives this config, and answers the module's fixed name, title, icon, analytics label, content
 * type and model class. The local settings object is built once in the constructor under the same
 * "tracking" key that getName returns. getModuleSettings hands back that same instance on every
 * call.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        // Created once per config; every getModuleSettings call returns this instance rather than
        // a new one.
        mSettings = new TrackingLocalSettings(context, "tracking");
    }

    @Override
    public void bindUris(ModuleCiuriMatcher uriMatcher) {
        // Each resolver gets the context and this config, so it can reach the module's settings
        // and name.
        uriMatcher.addURI(TrackingResolver.TRACKING_URI, new TrackingResolver(mContext, this));
        uriMatcher.addURI(TrackingAddResolver.TRACKING_URI, new TrackingAddResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_nav_trackers);
    }

    @Override
    public Class getModelClass() {
        return Sample.class;
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public String getName() {
        return "tracking";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_tracking);
    }

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }

    @Override
    public int getContentType() {
        return 20;
    }

}
