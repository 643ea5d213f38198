/*
 * Hosts the medications module as a two-tab screen, a medication list and an adherence schedule,
 * and keeps the app toolbar in step with the selected tab. Module URIs carry a
 * MedicationRootParameters that picks the starting tab, and nested tabs send
 * MedicationRootInternalAction values back through onModuleActionAsked. Each tab has one cached
 * action, built in onViewCreated. updateToolbar makes one of these actions current in
 * mInternalAction, which is saved across recreation. Requests this fragment does not handle go to
 * the parent ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindString
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarMenuItemClickListener
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceCalendarFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceDayFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment
import com.walmart.caredroid.R

class MedicationRootFragment : BaseTabsFragment(), ModuleCallback, AppToolbarMenuItemClickListener {

    companion object {

        @JvmField val TAG = MedicationRootFragment::class.java.canonicalName
        /**
         * Tag for the tabs container: this class's canonical name, a colon, then the container's
         * own TAG. getContainerTag returns it.
         */
        @JvmField val TABS_FRAGMENT_TAG = MedicationRootFragment.TAG + ":" + TabsContainerFragment.TAG

        /**
         * Argument key under which a MedicationRootParameters travels inside a module URI.
         */
        @JvmField val KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters")
        /**
         * Bundle key used by onSaveInstanceState and onCreateView to save and restore
         * mInternalAction.
         */
        @JvmField val INTERNAL_ACTION = Authorities.createStateConst(TAG, "internalAction")

        @JvmStatic
        fun newInstance(uri: Uri): MedicationRootFragment {
            val fragment = MedicationRootFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }

    /**
     * Starting-tab request. After onCreate it is never null, because a missing argument falls back
     * to a default object of type 0, the medication list.
     */
    @JvmField var mParameters: MedicationRootParameters? = null

    /**
     * Action currently shown in the toolbar, persisted in the saved-instance bundle.
     */
    @JvmField var mInternalAction: MedicationRootInternalAction? = null
    /**
     * Cached per-tab actions; mScheduleAction is rebuilt whenever a new schedule subtitle arrives.
     */
    @JvmField var mMedicationListAction: MedicationRootInternalAction? = null
    @JvmField var mScheduleAction: MedicationRootInternalAction? = null

    @JvmField var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    @BindString(R.string.common_medications)
    @JvmField var mMedicationTabTitle: String? = null
    @BindString(R.string.common_schedule)
    @JvmField var mScheduleTabTitle: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_medication_root
    }

    override fun getContainerTag(): String {
        return MedicationRootFragment.TABS_FRAGMENT_TAG
    }

    override fun getContainerLayoutId(): Int {
        return R.id.module_medication_root_tabs_root
    }

    override fun onBackButtonPressed(): Boolean {
        val fragment = getCurrentTabFragment()
        // Hands back handling to the visible tab. With no tab fragment, the press is reported as
        // not handled (false).
        return null != fragment && fragment.onBackButtonPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The parent fragment becomes the callback only when it implements ModuleCallback;
        // otherwise the fallback instance is used, so mCallback is never null.
        mCallback = parentFragment as? ModuleCallback ?: ModuleCallback.Fallback.INSTANCE

        mParameters = ModuleUri.getParcelableArguments(getUri(), MedicationRootFragment.KEY_PARAMETERS) as MedicationRootParameters? ?: MedicationRootParameters()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Restores the action saved by onSaveInstanceState; it is null on a first creation.
        mInternalAction = if (null != savedInstanceState) savedInstanceState.getParcelable<MedicationRootInternalAction>(MedicationRootFragment.INTERNAL_ACTION) else null

        val module = ModulesProvider.getInstance().get("medications")
        module.getTitle()

        mToolbar.applyMenu(R.menu.toolbar_medication_root, this)
        // Keeps the jump-to-date button so updateToolbar can show it only on the schedule tab.
        // This must run before updateToolbar reads that lateinit field.
        mMenuItemJumpToCurrentDate = mToolbar.findMenuButton(R.id.menu_medication_root_jump_to_current_date) as AppToolbarIconView

        return rootView!!

    }

    override fun onMenuItemClicked(view: AppToolbarIconView, menuItemId: Int) {
        when (menuItemId) {
            R.id.menu_medication_root_share -> {
                // Asks the parent to open the share previews view modally for the person in this
                // fragment's URI, and afterwards also calls jumpToCurrentDate.
                mCallback.onModuleActionAsked(ModuleUri.performActionView()
                        .modal()
                        .forPerson(getUri())
                        .on("medications_share_previews")
                        .build())
                jumpToCurrentDate()
            }
            R.id.menu_medication_root_jump_to_current_date -> jumpToCurrentDate()
        }
    }

    /**
     * Brings the adherence tab back to today. It does nothing unless the current tab is an
     * AdherenceFragment with a known today and a view.
     */
    private fun jumpToCurrentDate() {
        val fragment = getCurrentTabFragment()
        if (fragment is AdherenceFragment) {
            if (fragment.mToday != null && fragment.ensureView()) {
                val position = fragment.mWeekDayFragmentPagerAdapter.getPosition(fragment.mToday)
                // Already on today's page: scrolls that day's list back to its first row, since
                // setting the same page below does not move it.
                if (fragment.mFragmentViewPager.getCurrentItem() == position) {
                    val currentDayFragment: AdherenceDayFragment? = fragment.mWeekDayFragmentPagerAdapter.mCurrentFragment
                    currentDayFragment?.mScrollableContainer?.setSelection(0)
                }
                // A fully open pane is closed and a closed one is opened; a partly open pane is
                // left as it is.
                if (fragment.mOverlappingPaneLayout.isFullyOpen()) {
                    fragment.mOverlappingPaneLayout.closePane(true)
                } else if (!fragment.mOverlappingPaneLayout.isOpen()) {
                    fragment.mOverlappingPaneLayout.openPane(true)
                }
                // Moves without animation, so the pager lands on today at once.
                fragment.mFragmentViewPager.setCurrentItem(position, false)
                val currentCalendar: AdherenceCalendarFragment? = fragment.mAdherenceCalendarPagerAdapter.mCurrentAdherenceCalendar
                // The selected date is bounced only if the visible calendar page exists and has a
                // view.
                if (currentCalendar != null && currentCalendar.ensureView()) {
                    currentCalendar.mAdherenceCalendar.bounceSelectedDate()
                }
            }
        }
    }

    override fun onModuleActionAsked(uri: Uri) {
        // URIs with a "module" action come from nested tabs and carry a
        // MedicationRootInternalAction under "module_params".
        if (ModuleUri.containsAction(uri, "module")) {
            val internalAction = ModuleUri.getParcelableArguments(uri, "module_params") as MedicationRootInternalAction
            // A schedule action first rebuilds the cached schedule action with its subtitle.
            if (internalAction.type == MedicationRootInternalAction.TYPE_SCHEDULE) setupScheduleAction(internalAction.subTitle)
            val currentAction = mInternalAction
            // The toolbar is refreshed only when the action's tab is the one already current. For
            // example, a schedule action while mInternalAction has type 1 shows the new subtitle.
            // The same action while on the medication tab only updates the cache.
            if (null != currentAction && currentAction.type == internalAction.type) updateToolbar(if (internalAction.type == MedicationRootInternalAction.TYPE_SCHEDULE) mScheduleAction else mMedicationListAction)
        } else {
            val parameters = ModuleUri.getParcelableArguments(uri, MedicationRootFragment.KEY_PARAMETERS) as MedicationRootParameters?
            val currentAction = mInternalAction
            // For other URIs, the current type comes from mInternalAction, or from the incoming
            // parameters when no action is current.
            val currentType = if (null != currentAction) currentAction.type else parameters!!.type
            // Example: current type 0 and parameters of type 1 switch to the schedule tab. A
            // matching type, or no parameters, passes the URI up to the parent callback.
            if (parameters != null && parameters.type != currentType) {
                switchToTab(parameters)
            } else {
                mCallback.onModuleActionAsked(uri)
            }
        }
    }

    override fun onPageChanged(page: Int, positionOffset: Int, positionOffsetPixels: Int) {
        // Page 0 is the medication list and page 1 the schedule, matching the order used in
        // addTabs.
        if (page == 0) {
            updateToolbar(mMedicationListAction)
            // The page being left gets its adherence sync run on exit
            val fragment = tabsContainerFragment.mContainer.getPreviousPageFragment()
            if (fragment is AdherenceFragment) Content.get().edit()
                    .perform(AdherenceFragment.ADHERENCE_EXIT_SYNC_TASK_ID.toLong(), fragment.mAdherenceSyncTask, null)
        } else if (page == 1) {
            updateToolbar(mScheduleAction)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(MedicationRootFragment.INTERNAL_ACTION, mInternalAction)
    }

    override fun onTabsContainerViewCreated() {
        setSwipeLocked(true)
        // Tabs are added in type order, so TYPE_MEDICATION (0) and TYPE_SCHEDULE (1) also equal
        // the page numbers handled in onPageChanged.
        addTabs(HeaderTabInfo(MedicationsFragment::class.java, mMedicationTabTitle,
                MedicationRootInternalAction.TYPE_MEDICATION),
                HeaderTabInfo(AdherenceFragment::class.java, mScheduleTabTitle,
                        MedicationRootInternalAction.TYPE_SCHEDULE))

        val parameters = mParameters
        if (null == parameters) {
            updateToolbar(mMedicationListAction)
        } else {
            // Set now, so onSaveInstanceState already sees the requested tab before the delayed
            // switch below runs.
            mInternalAction = if (parameters.type == MedicationRootInternalAction.TYPE_SCHEDULE) mScheduleAction else mMedicationListAction

            // The toolbar update and tab switch are deferred 100 ms. They run only if ensureView()
            // still returns true when the delay ends.
            Handler().postDelayed({
                if (ensureView()) {
                    updateToolbar(mInternalAction)
                    switchToTab(mParameters)
                }
            }, 100)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds both cached actions, with the schedule one starting without a subtitle. Each
        // setup method dereferences its tab title with !!, so the BindString fields must already
        // be set here.
        setupMedicationsAction()
        setupScheduleAction(null)
    }

    override fun provideAppToolbar(): AppToolbar? {
        return mToolbar
    }

    private fun setupMedicationsAction() {
        // Fills the builder's wrapped instance directly rather than through its chained setters,
        // since only this path sets the toolbar title.
        val builder = MedicationRootInternalAction.Companion.builder()
        builder.medicationRootInternalAction.type = MedicationRootInternalAction.TYPE_MEDICATION
        builder.medicationRootInternalAction.toolbarTitle = mMedicationTabTitle!!
        mMedicationListAction = builder.medicationRootInternalAction
    }

    /**
     * Replaces mScheduleAction with a fresh object instead of mutating it, so an action handed out
     * earlier keeps its own values.
     */
    fun setupScheduleAction(subTitle: String?) {
        val builder = MedicationRootInternalAction.Companion.builder()
        builder.medicationRootInternalAction.type = MedicationRootInternalAction.TYPE_SCHEDULE
        builder.medicationRootInternalAction.toolbarTitle = mScheduleTabTitle!!
        builder.medicationRootInternalAction.subTitle = subTitle
        mScheduleAction = builder.medicationRootInternalAction
    }

    fun switchToTab(parameters: MedicationRootParameters?) {
        val action: MedicationRootInternalAction?
        when (parameters!!.type) {
            MedicationRootInternalAction.TYPE_MEDICATION -> action = mMedicationListAction
            MedicationRootInternalAction.TYPE_SCHEDULE -> action = mScheduleAction
            else -> throw RuntimeException("Unable to understand type definition in medication params")
        }
        updateToolbar(action)
        // Passes the action type to selectTab; types equal the tab positions given by addTabs.
        selectTab(action!!.type)
    }

    /**
     * Makes an action current and shows it, and a null action changes nothing. A schedule action
     * is first rebuilt into mScheduleAction with its subtitle, so the cached and current schedule
     * actions are the same object.
     */
    fun updateToolbar(action: MedicationRootInternalAction?) {
        if (null != action) {
            if (action.type == MedicationRootInternalAction.TYPE_SCHEDULE) {
                setupScheduleAction(action.subTitle)
                mInternalAction = mScheduleAction
            } else {
                mInternalAction = action
            }
            when (action.type) {
                // The medication tab shows no subtitle and hides the jump-to-today button; the
                // schedule tab shows both.
                MedicationRootInternalAction.TYPE_MEDICATION -> {
                    mToolbar.subtitleText = null
                    mMenuItemJumpToCurrentDate.visibility = View.GONE
                }
                MedicationRootInternalAction.TYPE_SCHEDULE -> {
                    mToolbar.subtitleText = mInternalAction!!.subTitle
                    mMenuItemJumpToCurrentDate.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mMenuItemJumpToCurrentDate: AppToolbarIconView

    @BindView(R.id.toolbar)
    lateinit var mToolbar: AppToolbar
}
