/*
 * Hosts a tabbed pager by embedding a TabsContainerFragment as a child fragment and forwarding tab
 * operations to it. onCreateView finds the container by the subclass's tag or creates one from
 * uri, commits it into the subclass's layout only on a fresh start, and sets this fragment as its
 * page-change listener. onDestroyView swaps that listener and the module callback for fallbacks.
 * The tab helpers all read tabsContainerFragment, so they work only after onCreateView has
 * assigned it.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer
import com.evvinex.caredroid.careapp.ui.components.tabs.HorizontalPagerViewGroup
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment.ContainerLifecycleObserver
import com.evvinex.caredroid.careapp.utils.ViewUtils

abstract class BaseTabsFragment: BaseFragment(), HorizontalPagerFragmentContainer.OnPageChangedListener, ContainerLifecycleObserver {

    lateinit var tabsContainerFragment: TabsContainerFragment

    @LayoutRes
    abstract fun getContainerLayoutId(): Int

    abstract fun getContainerTag(): String

    open fun selectTab(position: Int) {
        // A position with no entry in the tab map is ignored rather than failing.
        tabsContainerFragment.mTabMap.get(position)?.select()
    }


    /**
     * Hook for subclasses, run when the observed container reports onCreate; empty by default.
     */
    open fun onTabsContainerViewCreated() {

    }

    override fun onCreate(owner: LifecycleOwner) {
        onTabsContainerViewCreated()
    }

    override fun onStart(owner: LifecycleOwner) {
        // These lifecycle overrides only forward to the ContainerLifecycleObserver defaults,
        // naming that interface explicitly for the super call.
        super<ContainerLifecycleObserver>.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super<ContainerLifecycleObserver>.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<ContainerLifecycleObserver>.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super<ContainerLifecycleObserver>.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<ContainerLifecycleObserver>.onDestroy(owner)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val fragmentManager = childFragmentManager
        val containerTag = getContainerTag()
        // Reusing a child already registered under the tag avoids a second container when the
        // child fragment manager has restored one.
        this.tabsContainerFragment = fragmentManager.findFragmentByTag(containerTag) as TabsContainerFragment?
            ?: TabsContainerFragment.newInstance(uri)

        // On restore the fragment manager re-attaches the saved child, so the replace is committed
        // only on a fresh start; baseActivity!! throws if the fragment is detached.
        if (savedInstanceState == null) {
            BaseActivity.commitSafely(baseActivity!!, fragmentManager.beginTransaction().replace(getContainerLayoutId(), tabsContainerFragment, containerTag), true)
        }

        // Element this fragment will be listening to
        tabsContainerFragment.mListener = this

        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Fallbacks keep the container from calling back into this fragment once its view is gone.
        tabsContainerFragment.mListener = HorizontalPagerFragmentContainer.OnPageChangedListener.FALLBACK
        tabsContainerFragment.mCallback = ModuleCallback.Fallback.INSTANCE
    }

    fun showTabs(pVisible: Boolean) {
        ViewUtils.toggleVisibility(pVisible, tabsContainerFragment.mViewPagerTabs)
    }

    /** Sets the swipe lock on pager.  */
    fun setSwipeLocked(locked: Boolean) {
        // Throws ClassCastException if the pager root is another view type.
        val viewGroup = tabsContainerFragment.mContainer.mContainerViewRoot as HorizontalPagerViewGroup
        viewGroup.setLocked(locked)
    }

    fun addTabs(vararg tabs: HeaderTabInfo) {
        tabsContainerFragment.addTabs(tabs.asList())
    }

    fun getCurrentTabFragment(): BaseFragment? {
        return tabsContainerFragment.mContainer.getCurrentPageFragment()
    }

    fun getTabFragment(position: Int): BaseFragment? {
        return tabsContainerFragment.mContainer.getPageFragment(position)
    }

    fun getTabIds(): List<Int> {
        // Returns a copy, so callers cannot change the container's id list.
        return ArrayList(tabsContainerFragment.mContainer.mContainerEntryIds)
    }
}
