/*
 * Hosts a multi-step flow as pages in a horizontal pager container, framed by a progress bar, next
 * and previous buttons and a multi-step app bar. Pages enter through addPage, which gives flow
 * pages this fragment as their FlowInteractionCallback so they can navigate and call refreshUi.
 * Page changes reported by the container update the progress bar, soft-input mode, closing and
 * visible callbacks and screen analytics. On save, the page ids with their class names and the
 * current page id go into a Parcelable, and they are replayed after the view is created.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base

import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.transition.changeKeyboardVisibilityFromWindow

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer
import com.evvinex.caredroid.careapp.ui.common.fragments.container.FragmentContainerFactory
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer
import com.evvinex.caredroid.careapp.ui.components.tabs.HorizontalPagerViewGroup
import com.evvinex.caredroid.careapp.ui.components.toolbar.BaseComponentContextualAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentMultiStepAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentMultiStepAppbarInteractions
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowFirstNameFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowSomeoneElseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowWelcomeFragment
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.walmart.caredroid.R

abstract class BaseFlowFragment : BaseFragment(), ModuleCallback, FlowInteractionCallback, HorizontalPagerFragmentContainer.OnPageChangedListener, ComponentMultiStepAppbarInteractions {

    companion object {

        /**
         * Canonical name of the base class; it also seeds the saved-state key below, so every
         * subclass uses the same key.
         */
        @JvmField val TAG: String = BaseFlowFragment::class.java.canonicalName
        @JvmField val KEY_SAVED_STATE: String = Authorities.createStateConst(TAG, "savedState")

    }

    @BindView(R.id.module_flow_tv_next)
    lateinit var mNextButton: TextView
    @BindView(R.id.module_flow_tv_prev)
    lateinit var mPrevButton: TextView
    @BindView(R.id.module_flow_pb_pager_bar)
    lateinit var mPagerBar: ProgressBar
    @BindView(R.id.module_flow_rl_next_parent)
    lateinit var mNextParent: ViewGroup
    @BindView(R.id.module_flow_rl_prev_parent)
    lateinit var mPrevParent: ViewGroup
    @BindView(R.id.module_flow_iv_next_arrow)
    lateinit var mNextArrow: ImageView
    @BindView(R.id.module_flow_iv_prev_arrow)
    lateinit var mPrevArrow: ImageView
    @BindView(R.id.module_flow_rl_partner_header_view)
    lateinit var mPartnerHeaderView: FrameLayout
    @BindView(R.id.module_flow_anchor_root_layout)
    lateinit var mAnchorParent: ViewGroup
    @BindView(R.id.module_flow_base_next_prev_container)
    lateinit var mBottomButtonsContainer: LinearLayout
    /**
     * Pager container that owns the page fragments; it is created in onCreateView, so any member
     * that uses it must run after that.
     */
    lateinit var mContainer: HorizontalPagerFragmentContainer
    /**
     * Soft-input mode of the activity window, captured in onCreate and put back by onPageChanged.
     */
    var mDefaultSoftInputMode: Int = 0
    /**
     * Main-thread handler used to defer page restoration or creation until after onViewCreated
     * returns.
     */
    lateinit var mHandler: Handler
    /**
     * Receiver of module actions: the parent fragment if it implements ModuleCallback, otherwise
     * the shared fallback instance.
     */
    lateinit var mModuleCallback: ModuleCallback
    /**
     * Page ids with their fragment class names and the current page id, kept across recreation;
     * onPageChanged keeps mCurrentPageId current.
     */
    lateinit var mSavedState: SavedState

    lateinit var mComponentMultiStepAppBar: ComponentMultiStepAppBar

    /**
     * The parcel holds the map size, then an int id and a class-name string per entry, then the
     * current page id, and the reading constructor must consume them in that same order. For two
     * pages the parcel holds 2, id1, name1, id2, name2, currentId.
     */
    class SavedState : Parcelable {

        /**
         * Insertion-ordered, so pages are re-added in the order they were saved.
         */
        lateinit var mPageMap: LinkedHashMap<Int, String?>
        /**
         * Zero means there is no page to restore, and onViewCreated then builds the flow from
         * scratch.
         */
        var mCurrentPageId: Int = 0

        constructor() {
            mPageMap = LinkedHashMap()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(mPageMap.size)
            for ((key, value) in mPageMap) {
                dest.writeInt(key)
                dest.writeString(value)
            }
            dest.writeInt(mCurrentPageId)
        }

        override fun describeContents(): Int {
            return 0
        }

        constructor(source: Parcel) {

            mPageMap = LinkedHashMap()

            val size = source.readInt()

            // Reads each id before its string, matching writeToParcel; duplicate ids would
            // collapse into a single entry.
            for (i in 0 until size) {
                mPageMap[source.readInt()] = source.readString()
            }

            mCurrentPageId = source.readInt()
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {

                override fun createFromParcel(source: Parcel): SavedState = SavedState(source)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)

            }
        }
    }

    //##############################################################################################
    //# INTERFACE
    //##############################################################################################
    override fun getLayoutId(): Int = R.layout.fragment_module_base_flow

    /**
     * Backed by the lateinit field, so reading it before anything assigns it throws
     * UninitializedPropertyAccessException.
     */
    override var componentAppBar: ComponentMultiStepAppBar
        get() = mComponentMultiStepAppBar
        set(componentAppBar) {
            mComponentMultiStepAppBar = componentAppBar
        }

    override fun setupComponentAppBar(rootView: View, menuRessource: Int) {
        super<ComponentMultiStepAppbarInteractions>.setupComponentAppBar(rootView, menuRessource);
    }

    override fun onComponentAppBarMenuItemClicked(menuId: Int) {
        // As ComponentMultiStepAppBarDefaults, whose extension this member shadows.
        if (menuId == R.id.component_app_toolbar_menu_action) onComponentMultiStepAppBarActionClicked()
    }

    /**
     * The app bar back and action buttons route to the same handling as back propagation and the
     * bottom next button.
     */
    override fun onComponentAppBarLeftButtonClicked() {
        onComponentMultiStepAppBarBackClicked()
    }

    override fun onComponentMultiStepAppBarActionClicked() {
        onNextClicked()
    }

    /**
     * When no child consumes the back press, asks the module callback to close the flow as
     * cancelled, carrying the module result uri and the person taken from this fragment's uri.
     */
    override fun onComponentMultiStepAppBarBackClicked() {
        if (!onPropagateBackButtonPressed()) {
            val moduleUri = ModuleUri.performActionEditCloseCancelled()
            moduleUri.withModuleResultUri(ModuleUri.getModuleResultUri(uri))
            mModuleCallback.onModuleActionAsked(moduleUri.forPerson(uri).build())
        }
    }

    //##############################################################################################
    //# LIFECYCLE
    //##############################################################################################
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = Handler()
        // The fallback guarantees that mModuleCallback is set even when the parent is not a
        // ModuleCallback.
        mModuleCallback = (parentFragment as? ModuleCallback) ?: ModuleCallback.Fallback.INSTANCE
        // Captured before any page changes the mode, so it reflects the activity's own setting.
        mDefaultSoftInputMode = activity!!.window.attributes.softInputMode
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Restored before the container is built so onViewCreated can replay the page list; a
        // fresh SavedState has an empty map and page id 0.
        mSavedState = savedInstanceState?.getParcelable<SavedState>(KEY_SAVED_STATE) ?: SavedState()
        setupComponentAppBar(view!!, R.menu.component_app_toolbar_multi_step_menu_done)
        // Creates the pager inside the anchor parent for this fragment's uri; uri must be non-null
        // here, or this throws.
        mContainer = FragmentContainerFactory.create(this, HorizontalPagerFragmentContainer::class.java, R.id.module_flow_base_anchor_parent, uri!!, false)
        mContainer.setOnPageChangedListener(this)
        // Tints the progress drawable with the theme's primary color.
        mPagerBar.progressDrawable.setColorFilter(CareDroidTheme.getInstance().colorPrimary, PorterDuff.Mode.SRC_ATOP);
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener so the container does not call onPageChanged while no view exists.
        mContainer.setOnPageChangedListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The map is rebuilt from the container on each save rather than kept in sync as pages are
        // added.
        mSavedState.mPageMap.clear()
        // Iterates over a copy of the id list, and ids without an entry are skipped.
        for (pageId in ArrayList(mContainer.mContainerEntryIds)) {
            val entry: BaseFragmentContainer.ContainerEntry? = mContainer.getContainerEntryFromId(pageId)
            if (entry != null) {
                mSavedState.mPageMap[pageId] = entry.mFragment.javaClass.canonicalName
            }
        }
        mSavedState.mCurrentPageId = mContainer.currentPage
        outState.putParcelable(KEY_SAVED_STATE, mSavedState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted so the work runs on a later main-loop pass, after view creation and binding have
        // finished.
        mHandler.post( {
            // Restores only when the fragment is recreated from saved state with a non-zero page
            // id; otherwise it builds the initial pages.
            if (ensureView() && savedInstanceState != null && mSavedState.mCurrentPageId != 0) {
                for ((pageId, _) in mSavedState.mPageMap) {
                    // A page whose class cannot be loaded or added is reported and skipped, and
                    // the remaining pages are still restored.
                    try {
                        @Suppress("UNCHECKED_CAST")
                        addPage(pageId, Class.forName(mSavedState.mPageMap[pageId]) as Class<out BaseFragment>)
                    } catch (exception: Exception) {
                        CareDroidBugReport.report("Failed to restore page", exception)
                    }
                }
                // Jumps to the saved page without a back-stack entry once all pages exist.
                mContainer.setCurrentPage(mSavedState.mCurrentPageId, false)
            } else {
                val flowFragment = this as OnboardingFlowFragment
                if (ModuleUri.isEveryone(flowFragment.uri)) {
                    // Starts the user contact loader only when it is not already performing, so
                    // coming back here does not start a second load.
                    if (!Content.get().edit().isPerforming(OnboardingFlowFragment.USER_CONTACT_LOADER_ID)) {
                        Content.get().edit().perform(OnboardingFlowFragment.USER_CONTACT_LOADER_ID, flowFragment.mUserContactLoader, null)
                    }
                    // Added in this order, which sets both the pager order and a progress bar
                    // maximum of 3.
                    addPage(R.id.page_flow_onboarding_welcome, OnboardingFlowWelcomeFragment::class.java)
                    addPage(R.id.page_flow_onboarding_someone_else, OnboardingFlowSomeoneElseFragment::class.java)
                    addPage(R.id.page_flow_onboarding_first_name, OnboardingFlowFirstNameFragment::class.java)
                    // Reports the first page as visible and tracks its analytics.
                    notifyCurrentPageVisible()
                }
            }
        })
    }

    /**
     * Forwards module actions from child pages to this fragment's own module callback.
     */
    override fun onModuleActionAsked(uri: Uri) = mModuleCallback.onModuleActionAsked(uri)

    //##############################################################################################
    //# PAGES
    //##############################################################################################
    fun addPage(pageId: Int, fragmentClass: Class<out BaseFragment>) {
        val entry = mContainer.addPage(pageId, fragmentClass, uri)
        onPageAdded(entry.mId, entry.mFragment)
    }

    open fun onPageAdded(pageId: Int, fragment: BaseFragment) {
        // Flow pages get this fragment as their callback, so they can navigate and call refreshUi.
        if (fragment is BaseFlowPageFragment) fragment.mFlowInteractionCallback = this
        // The maximum follows the page count: with three pages it is 3, and onPageChanged then
        // sets progress from 1 to 3.
        if (ensureView()) mPagerBar.max = mContainer.mContainerEntriesMap.size
    }

    override fun onPageChanged(pageId: Int, previousScreen: Int, currentScreen: Int) {
        // Recorded even without a view, so a later save keeps the latest page.
        mSavedState.mCurrentPageId = pageId
        if (ensureView()) {
            // Progress is the zero-based screen index plus one, so the second screen, at index 1,
            // shows progress 2.
            mPagerBar.progress = (mContainer.mContainerViewRoot as HorizontalPagerViewGroup).currentScreen + 1
            // Hides the soft keyboard on every page change.
            changeKeyboardVisibilityFromWindow(context, mAnchorParent, false)

            if (arrayListOf<Int>().contains(pageId)) {
                ViewUtils.setSoftInputMode(activity, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                ViewUtils.setSoftInputMode(activity, mDefaultSoftInputMode)
            }
        }

        // Tell the page that was left that it is closing
        if (currentScreen != previousScreen) {
            // Finds the fragment at the pager's previous screen index through the page registry;
            // changes that keep the same index skip this.
            val previousFragment = mContainer.getPageFragment(mContainer.mHorizontalPageRegistry.getPageId(mContainer.mHorizontalPagerViewGroup.previousScreen))
            if (previousFragment is BaseFlowPageFragment) {
                previousFragment.onPageClosing()
            }
        }

        // Runs on every change, including when the screen index stayed the same.
        notifyCurrentPageVisible()
    }

    fun notifyCurrentPageVisible() {
        val currentFragment = mContainer.currentPageFragment
        if (currentFragment is BaseFlowPageFragment) {
            val fragment = currentFragment as BaseFlowPageFragment
            val flowFragment = this as OnboardingFlowFragment
            // A page whose view is not created yet gets a pending flag instead of a direct
            // onPageVisible call.
            if (fragment.ensureView()) {
                fragment.onPageVisible()
            } else {
                fragment.mPageViewedActionPending = true
            }
            // Report analytics
            if (fragment is BaseOnboardingFlowPageFragment) {
                val pageName: String = fragment.analyticsPageName
                // Skips empty names and repeats of the last tracked page, so selecting the same
                // page twice reports once, while A, B, A reports three times.
                if ((!TextUtils.isEmpty(pageName)) && (!TextUtils.equals(flowFragment.mLastAnalyticsPageTracked, pageName))) {
                    flowFragment.mLastAnalyticsPageTracked = pageName
                    val builder = AnalyticsEvent.Builder()
                    builder.mEvent.mTitle = "Screen viewed"
                    val property = AnalyticsProperty(builder)
                    property.customProperty("Screen name", pageName)
                    property.customProperty("Screen type", "Onboarding flow")
                    property.trackEvent()
                }
            }
        }
    }

    /**
     * Both overloads delegate to the container, and this one adds no back-stack entry.
     */
    override fun navigateToPage(pageId: Int) {
        mContainer.setCurrentPage(pageId, false)
    }

    override fun navigateToPage(pageId: Int, pushToBackStack: Boolean) {
        mContainer.setCurrentPage(pageId, pushToBackStack)
    }

    override fun nextPage() {
        // Moves by screen index with animation, independent of page ids.
        mContainer.mHorizontalPagerViewGroup.setCurrentScreen(mContainer.currentPageIndex + 1, true)
    }

    override fun previousPage() {
        mContainer.mHorizontalPagerViewGroup.setCurrentScreen(mContainer.currentPageIndex - 1, true)
    }

    /**
     * Compares by identity, so a null argument matches only when there is no current page.
     */
    override fun isCurrentPage(fragment: BaseFragment?): Boolean = mContainer.getCurrentPageFragment() === fragment

    /**
     * Reads the lock flags that refreshUi sets from the page's FlowPageUiConfig.
     */
    override fun isLockedLeft(): Boolean = (mContainer.mContainerViewRoot as HorizontalPagerViewGroup).mLockedLeft

    override fun isLockedRight(): Boolean = (mContainer.mContainerViewRoot as HorizontalPagerViewGroup).mLockedRight

    /**
     * Applies a page's FlowPageUiConfig to the surrounding views; the bound views and the app bar
     * must already exist.
     */
    override fun refreshUi(uiConfig: FlowPageUiConfig) {

        val headerVisible = uiConfig.overrideHeaderBannerVisibility
        // A null override hides the partner header.
        if (headerVisible == null) {
            ViewUtils.toggleVisibility(false, mPartnerHeaderView);
        } else {
            ViewUtils.toggleVisibility(headerVisible, mPartnerHeaderView);
        }

        // Explicit text wins, and the resource id is used only when the text is empty or null.
        if (TextUtils.isEmpty(uiConfig.nextButtonText)) {
            mNextButton.setText(uiConfig.nextButtonResId)
        } else {
            mNextButton.text = uiConfig.nextButtonText
        }

        if (TextUtils.isEmpty(uiConfig.prevButtonText)) {
            mPrevButton.setText(uiConfig.prevButtonResId)
        } else {
            mPrevButton.text = uiConfig.prevButtonText
        }

        val nextColor: Int
        // Enabled buttons take the theme's primary color and disabled ones the on-surface-variant
        // color, on both arrow and text.
        if (uiConfig.nextButtonEnabled) {
            nextColor = CareDroidTheme.getInstance().colorPrimary
        } else {
            nextColor = resources.getColor(R.color.color_on_surface_variant)
        }
        mNextParent.isEnabled = uiConfig.nextButtonEnabled
        mNextArrow.setColorFilter(nextColor)
        mNextButton.setTextColor(nextColor)

        val prevColor: Int
        if (uiConfig.prevButtonEnabled) {
            prevColor = CareDroidTheme.getInstance().colorPrimary
        } else {
            prevColor = resources.getColor(R.color.color_on_surface_variant)
        }
        mPrevParent.isEnabled = uiConfig.prevButtonEnabled
        mPrevArrow.setColorFilter(prevColor)
        mPrevButton.setTextColor(prevColor)

        // INVISIBLE keeps the space of hidden views, so the layout does not shift between pages.
        mNextParent.visibility = if (uiConfig.nextButtonVisible) View.VISIBLE else View.INVISIBLE
        mPrevParent.visibility = if (uiConfig.prevButtonVisible) View.VISIBLE else View.INVISIBLE
        mPagerBar.visibility = if (uiConfig.pagerBarVisible) View.VISIBLE else View.INVISIBLE

        (mContainer.mContainerViewRoot as HorizontalPagerViewGroup).setLockedLeft(uiConfig.lockLeft)
        (mContainer.mContainerViewRoot as HorizontalPagerViewGroup).setLockedRight(uiConfig.lockRight);

        mComponentMultiStepAppBar.setToolbarTitle(uiConfig.toolbarText);
        // The hide flags are inverted because toggleVisibility takes a visible flag.
        ViewUtils.toggleVisibility(uiConfig.hideToolbar.not(), mComponentMultiStepAppBar);
        ViewUtils.toggleVisibility(uiConfig.hideBottomButtons.not(), mBottomButtonsContainer);

        mComponentMultiStepAppBar.setLeftButtonVisibility(uiConfig.toolbarBackVisible)
        mComponentMultiStepAppBar.setTextButtonVisibility(uiConfig.toolbarActionButtonVisible)
        mComponentMultiStepAppBar.setTextButtonText(uiConfig.toolbarActionButtonTextResId)

    }

    /**
     * Bound to the bottom next area and also reached from the app bar action button.
     */
    @OnClick(R.id.module_flow_rl_next_parent)
    fun onNextClicked() {
        // Allow only one continue at a time
        if ((mContainer.mContainerViewRoot as HorizontalPagerViewGroup).mScroller.isFinished) {
            val pageFragment = mContainer.currentPageFragment
            // With no current page fragment, the tap does nothing.
            if (pageFragment != null) {
                // First, ask the current fragment if it wants to navigate
                if (pageFragment is BaseFlowPageFragment) {
                    val baseFlowPageFragment = pageFragment as BaseFlowPageFragment
                    // Flow pages decide for themselves whether and where to move; other fragments
                    // advance unless the pager is locked to the right.
                    baseFlowPageFragment.onNextPageAsked()
                } else if (!(mContainer.mContainerViewRoot as HorizontalPagerViewGroup).mLockedRight) {
                    // Default behaviour
                    nextPage()
                }
            }
        }
    }
}
