package com.evvinex.caredroid.careapp.ui.modules.home;

/**
 * Tab positions, counted from the dashboard at 0. Inbox and profile both resolve to 1.
 */
public class HomeTabsProvider {

    public final int mPositionDashboard = 0;

    public final int mPositionInbox = mPositionDashboard + 1;

    public final int mPositionProfile = mPositionDashboard + 1;
}
