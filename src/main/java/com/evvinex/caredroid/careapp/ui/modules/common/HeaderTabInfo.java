/*
 * Plain mutable holder read by the tabs container. builder creates the info with id 0, and the
 * Builder only wraps it, exposing it as mHeaderTabInfo.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * One tab of a {@link TabsContainerFragment}: the fragment class of its page, its title and its
 * id, which keys both the tab map and the container's pages.
 */
public class HeaderTabInfo {

    public Class<? extends BaseFragment> mClazz;

    public String mTitle;

    /**
     * The id is used as a key, so each tab of one container needs a distinct id; two tabs left at
     * 0 by builder would share a key.
     */
    public int mId;

    /**
     * The module name reported to analytics when the tab's page is viewed; null reports nothing.
     */
    public String mPageAnalyticsName;

    /**
     * The page analytics name is left null here, so a tab reports nothing until it is set.
     */
    public HeaderTabInfo(Class<? extends BaseFragment> clazz, String title, int id) {
        mClazz = clazz;
        mTitle = title;
        mId = id;
    }

    /**
     * Starts a tab of the given page and title; its id is set on the built info afterwards.
     */
    public static Builder builder(Class<? extends BaseFragment> clazz, String title) {
        return new Builder(new HeaderTabInfo(clazz, title, 0));
    }

    public static class Builder {

        public final HeaderTabInfo mHeaderTabInfo;

        public Builder(HeaderTabInfo headerTabInfo) {
            mHeaderTabInfo = headerTabInfo;
        }
    }

    /**
     * A tab page told when it becomes the page shown.
     */
    public interface TabItem {

        void onModuleVisible();
    }
}
