/*
 * Module configuration for home. It owns the home local settings and registers the launch,
 * dashboard and two dashboard-widget ci-uris, each with its resolver. It also supplies the icon,
 * title and name that the module framework reads.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public final HomeLocalSettings mHomeLocalSettings;

    public Config(Context context) {
        super(context);

        // Settings are created once per config under the name home, and getModuleSettings returns
        // this same instance each time.
        mHomeLocalSettings = new HomeLocalSettings(context, "home");
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Every resolver gets this config and the shared context; the launch uri leads to the home
        // action, and the other three are person-scoped dashboard uris.
        matcher.addURI(HomeResolver.LAUNCH_URI, new HomeResolver(mContext, this));

        matcher.addURI(DashboardResolver.DASHBOARD_URI, new DashboardResolver(mContext, this));
        matcher.addURI(DashboardWidgetMedicationsResolver.WIDGETS_MEDICATIONS_URI, new DashboardWidgetMedicationsResolver(mContext, this));
        matcher.addURI(DashboardWidgetTrackersResolver.WIDGETS_TRACKERS_URI, new DashboardWidgetTrackersResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.icon_wellness);
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mHomeLocalSettings;
    }

    //region Metadata
    @Override
    public String getAnalyticsType() {
        // This module gives no analytics type, so callers receive null.
        return null;
    }

    @Override
    public String getName() {
        return "home";
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_title_home);
    }
    //endregion

}
