/*
 * Supplies the home screen's tabs as HeaderTabInfo entries: a dashboard tab at position 0, then a
 * profile tab. Each tab gets a title from string resources and a page name for analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;
import com.walmart.caredroid.R;

import java.util.ArrayList;

public class HomeTabsProvider {

    public final int mPositionDashboard = 0;

    public final int mPositionInbox = mPositionDashboard + 1;

    /**
     * Evaluates to 1, the same value as mPositionInbox; getTabs uses it as the profile tab's id.
     */
    public final int mPositionProfile = mPositionDashboard + 1;

    /**
     * The home tabs, in page order: the dashboard (cards) and the profile of the current person,
     * each with its position as id.
     */
    public ArrayList<HeaderTabInfo> getTabs(Context context) {
        // A new list is built on each call, so callers may change it without affecting later
        // calls.
        ArrayList<HeaderTabInfo> tabs = new ArrayList<>();
        HeaderTabInfo dashboard = new HeaderTabInfo(DashboardFragment.class, context.getString(R.string.module_title_dashboard), mPositionDashboard);
        dashboard.mPageAnalyticsName = "Dashboard";
        tabs.add(dashboard);
        HeaderTabInfo profile = new HeaderTabInfo(ProfileFragment.class, context.getString(R.string.module_title_profile), mPositionProfile);
        profile.mPageAnalyticsName = "Profile";
        tabs.add(profile);
        return tabs;
    }
}
