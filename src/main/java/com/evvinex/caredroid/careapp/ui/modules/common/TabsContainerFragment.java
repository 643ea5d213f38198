/*
 * Hosts a horizontal pager of module pages together with a tab strip and keeps the two in step.
 * onViewCreated creates the container and links selection in both directions. addTabs then adds
 * one tab and one page per HeaderTabInfo, in matching order. Module actions are passed on to the
 * parent fragment through ModuleCallback. A parent that implements ContainerLifecycleObserver is
 * attached to the container's lifecycle while the view exists.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.FragmentContainerFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer;
import com.evvinex.caredroid.careapp.ui.components.tabs.ComponentTabLayout;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.lifecycle.LifecycleEventCallbackObserver;
import com.google.android.material.tabs.TabLayout;
import com.walmart.caredroid.R;

import java.util.List;

public class TabsContainerFragment extends BaseFragment implements ModuleCallback, HorizontalPagerFragmentContainer.OnPageChangedListener,
        TabLayout.OnTabSelectedListener, LifecycleEventCallbackObserver {
    public static final String TAG = TabsContainerFragment.class.getCanonicalName();

    public static TabsContainerFragment newInstance(Uri uri) {
        final TabsContainerFragment tabsContainerFragment = new TabsContainerFragment();
        setupInstance(tabsContainerFragment, uri, false);
        return tabsContainerFragment;
    }

    public HorizontalPagerFragmentContainer mContainer;
    @BindView(R.id.module_base_tabs_pager_tabs_container) public ComponentTabLayout mViewPagerTabs;
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Tab id to tab, filled by addTabs and cleared when the view is destroyed.
     */
    public SparseArray<TabLayout.Tab> mTabMap = new SparseArray<>();
    public HorizontalPagerFragmentContainer.OnPageChangedListener mListener = HorizontalPagerFragmentContainer.OnPageChangedListener.FALLBACK;
    public ContainerLifecycleObserver mContainerLifecycleObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null parent must implement ModuleCallback, or this cast fails.
        mCallback = mParentFragment != null ? (ModuleCallback) mParentFragment : ModuleCallback.Fallback.INSTANCE;


        if (mParentFragment instanceof ContainerLifecycleObserver) {
            mContainerLifecycleObserver = (ContainerLifecycleObserver) mParentFragment;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_tabs_container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bugsnag.leaveBreadcrumb("Cleared tab map since view was destroyed");
        // The cached tabs belong to the destroyed view, so they are dropped.
        mTabMap.clear();

        // Observers are detached so the container's lifecycle no longer calls this fragment or the
        // parent.
        mContainer.mLifecycleRegistry.removeObserver(this);


        if (mContainerLifecycleObserver != null) {
            mContainer.mLifecycleRegistry.removeObserver(mContainerLifecycleObserver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new container is created for each view, using this fragment's uri.
        mContainer = FragmentContainerFactory.INSTANCE.create(this, HorizontalPagerFragmentContainer.class, R.id.module_base_tabs_pager_container, getUri(), true);
        if (mContainerLifecycleObserver != null) {
            mContainer.mLifecycleRegistry.addObserver(mContainerLifecycleObserver);
        }

        // These two listeners link both ways: a page change moves the tab strip, and a tab
        // selection moves the pager.
        mContainer.setOnPageChangedListener(this);
        mViewPagerTabs.addOnTabSelectedListener(this);
    }

    /**
     * The tab ids held in mTabMap and the page ids of the container, as text for crash reports.
     */
    public String getStringMaps() {
        return "tabs=" + mTabMap + " pages=" + (mContainer != null ? mContainer.mContainerEntryIds : null);
    }

    /**
     * Needs onViewCreated to have run, since it uses mContainer and mViewPagerTabs.
     */
    public void addTabs(List<HeaderTabInfo> tabs) {
        for (HeaderTabInfo tabInfo : tabs) {
            int tabId = tabInfo.mId;
            TabLayout.Tab tabItem = mViewPagerTabs.newTab();
            tabItem.setText(tabInfo.mTitle);
            tabItem.setTag(tabInfo);

            // save in map the mapping between tab id and tab instance (for later reference)
            Bugsnag.leaveBreadcrumb("Storing tab id to cache: " + tabInfo.mTitle);
            // A tab whose id is already in the map replaces the earlier tab under that id.
            mTabMap.put(tabId, tabItem);
            Bugsnag.leaveBreadcrumb("Committing fragment: " + tabInfo.mTitle);
            // The page is added before its tab. Adding the first tab selects it, and that
            // selection calls onTabSelected, which needs the page to exist.
            mContainer.addPage(tabId, tabInfo.mClazz, getUri());
            Bugsnag.leaveBreadcrumb("Adding tab to tab layout: " + tabInfo.mTitle);
            mViewPagerTabs.addTab(tabItem);
        }
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used as the page index, which holds because addTabs adds tabs and
        // pages in the same order.
        mContainer.setCurrentPage(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageChanged(int previousPosition, int currentPosition, int nextPosition) {
        // Moves the tab indicator and the highlighted text to the current page.
        mViewPagerTabs.setScrollPosition(currentPosition, 0.f, true, true);

        mListener.onPageChanged(previousPosition, currentPosition, nextPosition);

        final Fragment currentPageFragment = mContainer.getCurrentPageFragment();
        // Only pages that implement TabItem are told they became visible.
        if (currentPageFragment instanceof HeaderTabInfo.TabItem) {
            ((HeaderTabInfo.TabItem) currentPageFragment).onModuleVisible();
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Runs on the container's create event and links the tab strip to the container's pager
        // view group.
        mViewPagerTabs.setupWithHorizontalPagerViewGroup(mContainer.mHorizontalPagerViewGroup);
    }

    /**
     * Marker for a parent fragment that wants the container's lifecycle events; onCreate detects
     * it with instanceof.
     */
    public interface ContainerLifecycleObserver extends LifecycleEventCallbackObserver {

    }
}
