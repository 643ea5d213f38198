/*
 * Hosts the home module as a tab screen for one person's URI and chooses which tab opens first.
 * Tabs are added once the current person has loaded. The first tab is, in order of preference, the
 * last viewed tab from saved state, the tab named by the URI's "view" parameter, or the tab picked
 * by HomeTabsLogicLoader: inbox when there are unread conversations, otherwise dashboard. That
 * runnable is run through Content's edit performer. Its finish arrives on the event bus in
 * onContentRestored, matched by a per-instance loader id. The fragment also drives the
 * notification badge, a one-time showcase, the unsupported-reminder dialog and the excluded-user
 * alert.
 */
package com.evvinex.caredroid.careapp.ui.modules.home

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import butterknife.BindView

import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader
import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportPresenter
import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportViewState
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent
import com.evvinex.caredroid.careapp.model.InboxConversation
import com.evvinex.caredroid.careapp.model.Notification
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarMenuItemClickListener
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertParameters
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertViewState
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsAdapter
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView
import com.evvinex.caredroid.utils.RunnableExt
import com.google.android.material.tabs.TabLayout
import com.j256.ormlite.stmt.PreparedQuery
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import java.util.UUID

import org.json.JSONObject

/**
 * Implements loader callbacks for the unconfirmed-notification badge and forwards module actions
 * to mCallback. It also handles toolbar menu clicks.
 */
class HomeFragment : BaseTabsFragment(), ModuleCallback,
    LoaderManager.LoaderCallbacks<LoaderResult<*>>, AppToolbarMenuItemClickListener {

    /**
     * The tag of our [TabsContainerFragment].
     */
    override fun getContainerTag(): String = TABS_FRAGMENT_TAG

    /**
     * Whether the inbox tab is the current page.
     */
    val isInboxShown: Boolean
        get() {
            // Provider positions are passed to selectTab as tab ids throughout this class. That
            // lets the inbox position be compared directly with the container's current page. For
            // example, inbox position 2 and current page 2 gives true.
            val positionInbox: Int = mHomeTabsProvider.mPositionInbox
            val position: Int = tabsContainerFragment.mContainer.currentPage
            return position == positionInbox
        }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_module_home

    @IdRes
    override fun getContainerLayoutId(): Int = R.id.module_home_tabs_module_anchor

    /**
     * Check if a tab id is the unknown id.
     *
     * @param tabId The id to check.
     * @return `true` if this is the unknown id (-1), `false` otherwise.
     */
    fun isTabIdUnknown(tabId: Long): Boolean {
        // -1 marks both "no saved tab" for mLastViewedTabId and "no usable view parameter" for
        // mRequestedTabId.
        return tabId == -1L
    }

    /**
     * Bound views are nullable but are dereferenced with !! from onCreateView onward, so these
     * methods must only run while the view exists.
     */
    @JvmField
    @BindView(R.id.fragment_module_home_apptoolbar)
    var mAppToolbar: AppToolbar? = null

    @JvmField
    @BindView(R.id.module_home_apptoolbar_wellness_logo)
    var mLogo: ImageView? = null

    @JvmField
    @BindView(R.id.module_home_quick_return)
    var mQuickReturnLayout: QuickReturnLayout? = null

    /**
     * Created at most once per fragment instance in onCreateView. onBackButtonPressed reads it to
     * decide whether a back press is consumed.
     */
    @JvmField
    var mShowcaseView: ShowcaseView? = null

    /**
     * The module callback.
     */
    @JvmField
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    /**
     * The view state presenter for the reminders support.
     */
    lateinit var mRemindersSupportPresenter: RemindersSupportPresenter

    /**
     * The dialog that inform the user about his app version that is too old to support the current
     * reminders that he has.
     */
    @JvmField
    var mInvalidReminderDialog: AlertDialog? = null

    /**
     * Property holding the view id of the last viewed tab.
     */
    @JvmField
    var mLastViewedTabId: Int = 0

    /**
     * Property holding the view id of the requested tab for this module.
     */
    @JvmField
    var mRequestedTabId: Int = 0

    /**
     * The content operation id used to run the [HomeTabsLogicLoader].
     */
    @JvmField
    var mHomeTabsLogicLoaderId: Long = 0

    /**
     * The [HomeTabsLogicLoader] instance.
     */
    @JvmField
    var mHomeTabsLogicLoader: HomeTabsLogicLoader? = null

    /**
     * The provider of the positions of the home tabs.
     */
    @JvmField
    val mHomeTabsProvider: HomeTabsProvider = HomeTabsProvider()

    /**
     * Property holding whether or not the tabs have been loaded or not.
     */
    @JvmField
    var mTabsLoaded: Boolean = false

    /**
     * Presenter used to manage the error alert.
     */
    lateinit var mErrorAlertPresenter: ErrorAlertPresenter

    /**
     * This is a gesture user detector to detect the user double tap gesture on the module title
     * anchor.
     */
    @JvmField
    var mDoubleTapGestureDetector: GestureDetector? = null

    /**
     * True only around the selectTab call in onContentRestored when the tab came from the logic
     * loader. Any onPageChanged fired during that call reports "Preselected" as true to analytics.
     */
    @JvmField
    var mPreselected: Boolean = false

    /**
     * Set in onCreateView, before onViewCreated starts the notification loader. onLoadFinished can
     * therefore dereference it.
     */
    @JvmField
    var mNotificationIconView: AppToolbarIconView? = null

    /**
     * Prepared once in onCreate and handed to OrmliteLoader in onCreateLoader.
     */
    @JvmField
    var mUnconfirmedNotificationsQuery: PreparedQuery<Notification>? = null

    /**
     * Consumes the back press only while the showcase is shown and not yet hidden. Otherwise it
     * returns false so the caller handles back normally.
     */
    public override fun onBackButtonPressed(): Boolean {
        val showcaseView: ShowcaseView? = mShowcaseView
        if (showcaseView != null && showcaseView.mShown && !showcaseView.mHidden) {
            showcaseView.hide()
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The random UUID gives each fragment instance its own id. onContentRestored then reacts
        // only to this instance's runnable and ignores other content operations.
        mHomeTabsLogicLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString()).toLong()
        // Requires uri and mContent to be non-null by this point; the !! throws otherwise.
        mHomeTabsLogicLoader = HomeTabsLogicLoader(uri!!, mContent!!)
        mUnconfirmedNotificationsQuery = NotificationsAdapter.prepareUnconfirmedQuery()
        // Only "tips" (dashboard) and "profile" map to a tab. Any other code, or a missing or
        // empty one, leaves -1, so the logic loader decides.
        val viewCode: String? = ModuleUri.getParameter(uri, "view")
        var viewTabId: Int = -1
        if (!TextUtils.isEmpty(viewCode)) {
            when (viewCode) {
                "tips" -> viewTabId =
                    mHomeTabsProvider.mPositionDashboard
                "profile" -> viewTabId =
                    mHomeTabsProvider.mPositionProfile
                else -> {}
            }
        }
        mRequestedTabId = viewTabId
        // A missing parent, or one that is not a ModuleCallback, falls back to the no-op callback.
        mCallback = parentFragment as? ModuleCallback ?: ModuleCallback.Fallback.INSTANCE

        //
        // Provide the presenters.
        //
        mRemindersSupportPresenter = provideRemindersSupportPresenter(this)
        mErrorAlertPresenter = provideErrorAlertPresenter(this)
        // Fed by the title-view touch listener set in onCreateView. A double tap on the toolbar
        // title starts a full sync.
        mDoubleTapGestureDetector = GestureDetector(requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                public override fun onDoubleTap(e: MotionEvent): Boolean {
                    UiUtils.fullSync(requireContext())
                    return super.onDoubleTap(e)
                }
            })
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResult<*>> {
        // Only the notification loader id is served. Any other id passed to initLoader throws.
        return if (id == NOTIFICATION_LOADER_ID) {
            OrmliteLoader.createLoader(
                context,
                Notification::class.java,
                mUnconfirmedNotificationsQuery,
                SessionController.getInstance()
            ) as Loader<LoaderResult<*>>
        } else {
            throw IllegalArgumentException("Unknown loader id: $id")
        }
    }

    public override fun onLoadFinished(loader: Loader<LoaderResult<*>>, result: LoaderResult<*>) {
        when (loader.id) {
            NOTIFICATION_LOADER_ID -> {
                // The raw result is taken as a list, and its size becomes the badge. For example,
                // three unconfirmed notifications show a badge of 3.
                val notifications: List<*> = result.mRaw as List<*>
                mNotificationIconView!!.setBadge(notifications.size)
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        // Bundle.getInt returns 0 when the key is absent. Only a fresh start gets the -1 sentinel
        // that lets onCurrentPersonLoaded fall through to the requested tab or the logic loader.
        if (null != savedInstanceState) {
            mLastViewedTabId =
                savedInstanceState.getInt(KEY_LAST_VIEWED_TAB_TITLE)
        } else {
            mLastViewedTabId = -1
        }
        // The menu must be applied before findMenuButton below can return the notifications icon.
        mAppToolbar!!.applyMenu(R.menu.toolbar_home_menu, this)
        mAppToolbar!!.titleView.setOnTouchListener(
            object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                public override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Returning true consumes every touch on the title, so those touches reach
                    // only the double-tap detector.
                    mDoubleTapGestureDetector!!.onTouchEvent(event)
                    return true
                }
            })
        val notificationIconView: AppToolbarIconView =
            mAppToolbar!!.findMenuButton(R.id.menu_home_notifications) as AppToolbarIconView
        mNotificationIconView = notificationIconView
        notificationIconView.imageButton
        // The logo is hidden while search is expanded and shown again when it collapses.
        mAppToolbar!!.searchCallback = object : AppToolbar.SearchCallback {
            override fun onSearchToggled(expanded: Boolean) = ViewUtils.toggleVisibility(!expanded, mLogo)
        }

        //
        // Showcase (not shown anymore if we have something to display to user as it may bother him).
        //
        if (null == mShowcaseView) {
            // The showcase is only built inside MainShellActivity and only when no action is
            // pending. A pending URI or result URI that is non-null and not the Uri.EMPTY instance
            // counts as pending.
            if (baseActivity is MainShellActivity) {
                val shellActivity: MainShellActivity = baseActivity as MainShellActivity
                val pendingUri: Uri? = shellActivity.mPendingUri
                val hasPendingAction: Boolean
                hasPendingAction = if (null == pendingUri || pendingUri === Uri.EMPTY) {
                    //
                    // Check the result uri as well then.
                    //
                    val resultUri: Uri? = shellActivity.mResultUri
                    null != resultUri && resultUri !== Uri.EMPTY
                } else {
                    true
                }
                if (!hasPendingAction) {
                    // Targets the toolbar's left button and starts after the medium animation
                    // time. The result is kept in mShowcaseView so a later view creation does not
                    // build another.
                    val builder: ShowcaseView.Builder = ShowcaseView.Builder(activity)
                    builder.mShapeType = 0
                    builder.setTarget(mAppToolbar!!.leftToolbarBtnRoot)
                    val delayBeforeStart: Long =
                        ViewUtils.getMediumAnimTime(activity).toLong()
                    builder.mShowcaseView.setDelay(delayBeforeStart)
                    builder.singleShot("profile_switcher_showcase")
                    builder.mShowcaseView.setContentText(R.string.profile_switcher_showcase)
                    val showcaseView: ShowcaseView = builder.build()
                    mShowcaseView = showcaseView
                    showcaseView.show()
                }
            }
        }
        return view
    }

    public override fun onDestroyView() {
        // Destroying the loader before the view goes away stops further badge updates.
        // onViewCreated starts it again for the next view.
        LoaderManager.getInstance(this).destroyLoader(NOTIFICATION_LOADER_ID)
        super.onDestroyView()
    }

    /**
     * mTabsLoaded makes tab setup run once per fragment instance, even if the person is reported
     * again. Example: opened with view=profile and no saved state gives last viewed -1 and
     * requested equal to the profile position, so the profile tab is selected. With no parameter,
     * the logic loader runs instead, and onContentRestored selects the tab later.
     */
    override fun onCurrentPersonLoaded(person: Person?) {
        //
        // Load tabs.
        //
        if (!mTabsLoaded) {
            val tabs: ArrayList<HeaderTabInfo> = mHomeTabsProvider.getTabs(requireContext())
            tabsContainerFragment.addTabs(tabs)

            //
            // Select the last viewed tab, else the requested one, else let the home tabs logic decide.
            //
            if (isTabIdUnknown(mLastViewedTabId.toLong())) {
                if (isTabIdUnknown(mRequestedTabId.toLong())) {
                    restartHomeTabsLogicLoader()
                } else {
                    selectTab(mRequestedTabId)
                }
            } else {
                selectTab(mLastViewedTabId)
            }
            // The quick-return bottom view is shown only when the first selected tab is the inbox.
            if (isInboxShown) {
                mQuickReturnLayout!!.showQuickReturnBottomView(true)
            }
            // onContentRestored requires this flag, so a loader result that arrives before the
            // tabs exist is ignored.
            mTabsLoaded = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /*
         * Reminder unsupported.
         */
        mRemindersSupportPresenter.bind(viewLifecycleOwner) { viewState ->
            if (viewState is RemindersSupportViewState.UnsupportedReminder) {
                val invalidReminderDialog: AlertDialog? = mInvalidReminderDialog
                if (null != invalidReminderDialog) {
                    invalidReminderDialog.dismiss()
                    mInvalidReminderDialog = null
                }
                // Both button listeners share this object and write "Answer" into it before
                // tracking the "Debug" event.
                val userAnswerAnalytics: JSONObject = JSONObject()
                val builder: ComponentAlertDialogBuilder =
                    ComponentAlertDialogBuilder(requireContext())
                builder.setTitle(R.string.dialog_unsupported_reminder_title)
                builder.setMessage(R.string.dialog_unsupported_reminder_message)
                builder.setPositiveButton(R.string.dialog_unsupported_reminder_cta_update,
                    object : DialogInterface.OnClickListener {
                        public override fun onClick(
                            dialog: DialogInterface,
                            which: Int
                        ) {
                            Analytics.getInstance()
                                .trackEvent(
                                    "Debug",
                                    Analytics.getInstance().put(
                                        userAnswerAnalytics,
                                        "Answer",
                                        "Update"
                                    )
                                )
                            val intentUri: Uri = Uri.parse(
                                PlatformUtils.getGooglePlayLink(
                                    requireActivity()
                                )
                            )
                            // The store intent is not started here. It is wrapped in a module
                            // action for this fragment's person and routed through mCallback.
                            val callback: ModuleCallback = mCallback
                            val actionUri: Uri =
                                ModuleUri.performActionStartActivity(Intent(Intent.ACTION_VIEW, intentUri))
                                    .forPerson(uri)
                                    .build()
                            callback.onModuleActionAsked(actionUri)
                        }
                    })
                builder.setNegativeButton(R.string.dialog_unsupported_reminder_cta_later,
                    object : DialogInterface.OnClickListener {
                        public override fun onClick(
                            dialog: DialogInterface,
                            which: Int
                        ) {
                            Analytics.getInstance()
                                .trackEvent(
                                    "Debug",
                                    Analytics.getInstance().put(
                                        userAnswerAnalytics,
                                        "Answer",
                                        "Later"
                                    )
                                )
                        }
                    })
                // Not cancelable, so the dialog closes only through one of its two buttons or a
                // later view state.
                builder.setCancelable(false)
                val dialog: AlertDialog = builder.create()
                mInvalidReminderDialog = dialog
                dialog.show()
            } else if (viewState is RemindersSupportViewState.AllRemindersSupported) {
                val invalidReminderDialog: AlertDialog? = mInvalidReminderDialog
                if (null != invalidReminderDialog) {
                    invalidReminderDialog.dismiss()
                    mInvalidReminderDialog = null
                }
            }
        }

        /*
         * Check error alert.
         */
        mErrorAlertPresenter.bind(viewLifecycleOwner) { viewState ->
            if (viewState is ErrorAlertViewState.RenderErrorAlert
                && !SessionController.getInstance().isSessionChanged()
            ) {

                // Open the excluded user alert.
                val callback: ModuleCallback = mCallback
                val moduleUri: ModuleUri = ModuleUri.performActionView()
                moduleUri.modal()
                moduleUri.withParcelableArgument(
                    ErrorAlertParameters.KEY,
                    ErrorAlertParameters(null, false)
                )
                callback.onModuleActionAsked(
                    moduleUri.forEveryone()
                        .on("excluded_user")
                        .build()
                )
            }
        }
        // Started after the presenters are bound. onCreateLoader builds the loader for this id.
        val loaderManager: LoaderManager = LoaderManager.getInstance(this)
        loaderManager
            .initLoader(NOTIFICATION_LOADER_ID, null, this)
    }

    /**
     * Nothing is held from the previous result, so there is nothing to clear.
     */
    public override fun onLoaderReset(loader: Loader<LoaderResult<*>>) {}

    /**
     * Delegates to the parent's callback, or to the fallback when there is no such parent.
     */
    public override fun onModuleActionAsked(uri: Uri?) {
        mCallback.onModuleActionAsked(uri)
    }

    override fun onPageChanged(tabId: Int, pageDrawerState: Int, pageScrolled: Int) {
        // A tab missing from the map, or one without a HeaderTabInfo tag, skips analytics. The map
        // state is recorded as a Bugsnag breadcrumb instead.
        val tab: TabLayout.Tab? = tabsContainerFragment.mTabMap.get(tabId)
        val info: HeaderTabInfo? =
            if (null != tab) tab.tag as HeaderTabInfo? else null
        val moduleName: String?
        if (null != info) {
            moduleName = info.mPageAnalyticsName
        } else {
            //
            // Leave the tabs map state as a crash report breadcrumb.
            //
            val maps: String? = tabsContainerFragment.getStringMaps()
            Bugsnag.leaveBreadcrumb("Tabs maps status:$maps")
            moduleName = null
        }
        if (null != moduleName) {
            val analyticsItems: JSONObject? = null
            // Reports the page name, whether the URI targets everyone, and the Preselected flag.
            Analytics.getInstance()
                .trackModuleViewed(
                    moduleName,
                    ModuleUri.isEveryone(uri),
                    Analytics.getInstance().put(
                        analyticsItems,
                        "Preselected",
                        mPreselected
                    )
                )
        }
        if (isInboxShown) {
            mQuickReturnLayout!!.showQuickReturnBottomView(true)
        } else {
            mQuickReturnLayout!!.hideQuickReturnBottomView()
        }
        // Once a tab has been viewed, onContentRestored no longer auto-selects. The id is also
        // what onSaveInstanceState stores.
        mLastViewedTabId = tabId
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so the dialog appears again when reminders are still
        // unsupported.
        mRemindersSupportPresenter.checkIfUnsupported()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the last viewed tab id is saved; onCreateView reads it back.
        outState.putInt(KEY_LAST_VIEWED_TAB_TITLE, mLastViewedTabId)
    }

    /**
     * Called each time a content operation finished; selects the initial tab once the
     * [HomeTabsLogicLoader] has run.
     *
     * @param event The content operation event received.
     */
    @Subscribe
    fun onContentRestored(event: ContentOperationEvent?) {
        // Acts only on a successful finish of this instance's own runnable, after the tabs exist,
        // and while no tab has been viewed yet. A user who already switched tabs is never moved.
        if (ensureView() && null != event && event.isSuccess()
            && event.mLoaderId == mHomeTabsLogicLoaderId && mTabsLoaded && isTabIdUnknown(
                mLastViewedTabId.toLong()
            )
        ) {

            //
            // Restore previous viewable tab.
            //
            val tabsProvider: HomeTabsProvider = mHomeTabsProvider
            // Example: unread conversations select the inbox position, and none selects the
            // dashboard. A requested tab overrides both and is not counted as preselected.
            var position: Int = if (mHomeTabsLogicLoader!!.mHasNewConversation) tabsProvider.mPositionInbox else tabsProvider.mPositionDashboard
            mPreselected = true
            if (!isTabIdUnknown(mRequestedTabId.toLong())) {
                position = mRequestedTabId
                mPreselected = false
            }
            selectTab(position)
            // Reset right after selection, so only page changes during that call carry the flag.
            mPreselected = false
        }
    }

    /**
     * Called each time the inbox sync changed.
     *
     * @param event The event that contains information about the sync progress.
     */
    @Subscribe
    fun onSyncInboxChanged(event: InboxSyncEvent) {
        // Only a finished (progress 100) and successful inbox sync reruns the tab logic.
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(
                event.mResult
            )
        ) {
            restartHomeTabsLogicLoader()
        }
    }

    /**
     * Called each time the profile sync changed.
     *
     * @param event The event that contains information about the sync progress.
     */
    @Subscribe
    fun onSyncProfileChanged(event: ProfilesSyncEvent) {
        // Also requires the synced profile to match this module's person id. The URI loader is
        // restarted as well, so profile-dependent data reloads.
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(
                event.mResult
            ) && event.mBelovedId == ModuleUri.getPersonId(uri)
        ) {

            //
            // Update tabs according to the updated profile.
            //
            restartHomeTabsLogicLoader()
            mUriLoader.restart()
        }
    }

    /**
     * Run the [HomeTabsLogicLoader] unless it is already being performed.
     */
    fun restartHomeTabsLogicLoader() {
        // Skipped while a run with the same id is in progress, so the same runnable is not started
        // twice at once.
        if (!Content.get().edit().isPerforming(mHomeTabsLogicLoaderId)) {
            Content.get().edit()
                .perform(mHomeTabsLogicLoaderId, mHomeTabsLogicLoader!!, null)
        }
    }

    override fun onMenuItemClicked(view: AppToolbarIconView?, menuItemId: Int) {
        when (menuItemId) {
            R.id.menu_home_notifications -> {
                // Opens the notifications module, addressed to everyone, as a bottom sheet through
                // the same callback path as other module actions.
                onModuleActionAsked(
                    ModuleUri.performActionView("open_bottom_sheet")
                        .forEveryone()
                        .on("notifications")
                        .build()
                )
            }
            else -> {}
        }
    }

    override fun provideAppToolbar(): AppToolbar? {
        return mAppToolbar
    }

    /**
     * Runnable that completes the onboarding state and checks whether the current person has
     * unread inbox conversations.
     */
    inner class HomeTabsLogicLoader(uri: Uri, content: Content) : RunnableExt {
        @JvmField
        val mUri: Uri

        @JvmField
        val mContent: Content

        @JvmField
        var mOnBoardingCompletionLoader: OnBoardingCompletionLoader

        @JvmField
        var mHasNewConversation: Boolean = false

        public override fun run() {
            mOnBoardingCompletionLoader.run()
            val inboxConversationDao: InboxConversationDao = mContent.getBaseDao(
                InboxConversation::class.java
            ) as InboxConversationDao
            val queryBuilder = inboxConversationDao.queryBuilder()
            // Counts conversations of the person in the URI that are unread and not deleted.
            queryBuilder.where().eq(
                "person_local_id",
                ModuleUri.getPersonId(mUri)
            ).and().eq("read", false).and()
                .eq("is_deleted", false)
            val query: List<*>? = inboxConversationDao.query(queryBuilder.prepare())
            // A null or empty result gives false. For example, two matching conversations give
            // true.
            mHasNewConversation = null != query && query.size > 0
        }

        init {
            mUri = uri
            mContent = content
            mOnBoardingCompletionLoader = OnBoardingCompletionLoader(activity, mUri, mContent)
        }
    }

    companion object {
        @JvmField
        val TAG: String = HomeFragment::class.java.canonicalName

        /**
         * The container tag is derived from this fragment's TAG, so it stays distinct from other
         * hosts of TabsContainerFragment.
         */
        @JvmField
        val TABS_FRAGMENT_TAG: String = TAG + ":" + TabsContainerFragment.TAG

        /**
         * Key used to save the last viewed tab.
         */
        @JvmField
        val KEY_LAST_VIEWED_TAB_TITLE: String =
            Authorities.createKeyConst(TAG, "lastViewedTab")

        @JvmField
        val NOTIFICATION_LOADER_ID: Int =
            Authorities.createLoaderId(TAG, "loader.notification")

        @JvmStatic
        fun newInstance(uri: Uri): HomeFragment {
            val result = HomeFragment()
            BaseFragment.setupInstance(result, uri, false)
            return result
        }
    }
}
