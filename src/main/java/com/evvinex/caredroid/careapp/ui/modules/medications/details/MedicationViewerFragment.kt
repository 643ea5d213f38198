/*
 * Shows one medication in a two-tab viewer (medication info and refill info) and manages leaving
 * it, either by closing or by opening the editor. onCreate prepares a query for the non-deleted
 * medication whose id comes from the fragment's URI. A loader runs that query and
 * MedicationProcessor, and onLoadFinished fills the toolbar, delete button, banner and tabs.
 * exitAsked either closes at once or saves tab changes as a content edit. That edit's
 * ContentOperationEvent then calls closedAsked. While an exit is pending, mExitAsked makes
 * onLoadFinished ignore results, and a finished medications sync for the shown person restarts the
 * loader.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.transition.makeDefaultCloseUri
import androidx.transition.person

import butterknife.BindString
import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.dao.MedicationDao
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BasePersonPostProcessor
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationDeleteAction
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils
import com.evvinex.caredroid.utils.RunnableExt
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import java.sql.SQLException

import org.json.JSONObject

/**
 * Implements the tab callbacks so each tab reads the medication and person through this fragment,
 * and ModuleCallback so module actions from children are forwarded to mCallback.
 */
class MedicationViewerFragment : BaseTabsFragment(), LoaderManager.LoaderCallbacks<Any?>,
    BaseMedicationViewerTab.MedicationViewerTabCallbacks, ModuleCallback {
    /**
     * Every navigation request (close, edit, delete, close on empty result) goes through this;
     * onCreate replaces the fallback with the parent fragment when that parent is a
     * ModuleCallback.
     */
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    @BindView(R.id.fragment_module_medication_viewer_toolbar)
    lateinit var mToolbar: Toolbar

    /**
     * Nullable, so a layout without the banner still works; onLoadFinished touches it only when it
     * holds exactly one child, used as a TextView.
     */
    @JvmField
    @BindView(R.id.fragment_module_viewer_inactive_medication_banner)
    var mBottomBanner: FrameLayout? = null

    @BindString(R.string.tab_med_info)
    lateinit var mTabDetailsTitle: String

    @BindString(R.string.tab_refill_info)
    lateinit var mTabRefillInfoTitle: String

    /**
     * mMedication and mPerson stay null until the first load with a matching row finishes, so the
     * tabs' getMedication and getPerson calls may return null before then.
     */
    var mContentView: View? = null
    var mMedication: Medication? = null
    var mPerson: Person? = null
    /**
     * Built once in onCreate and reused by every loader start and restart.
     */
    var mMedicationQuery: PreparedQuery<Medication>? = null
    /**
     * True from exitAsked until closedAsked finishes; in that window onLoadFinished drops results
     * so a reload cannot refresh tabs or trigger a close mid-save.
     */
    var mExitAsked: Boolean = false
    /**
     * Picks the branch of closedAsked: true opens the editor, false closes the module.
     */
    var mOpenEditor: Boolean = false
    /**
     * Set when a loaded medication needed confirmation; closing then attaches a "showNotification"
     * result.
     */
    var mMedicationConfirmed: Boolean = false
    /**
     * Holds what the save runnable's resolveContent calls reported, read by onContentOperation to
     * decide on the toast and sync.
     */
    var mChanged: Boolean = false

    /**
     * Resolved once in onCreate: mColorReport colours the inactive banner, mColorPurple the
     * status-label banner.
     */
    var mColorPurple: Int = 0
    var mColorReport: Int = 0

    lateinit var mMenuDeleteBton: MenuItem

    override fun getContainerTag(): String =
        TABS_FRAGMENT_TAG

    override fun getContainerLayoutId(): Int =
        R.id.module_medication_viewer_tabs_root

    override fun getPerson(): Person? {
        return mPerson
    }

    override fun getMedication(): Medication? {
        return mMedication
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null parent, or one that is not a ModuleCallback, falls back to
        // ModuleCallback.Fallback.
        mCallback = (parentFragment as? ModuleCallback) ?: ModuleCallback.Fallback.INSTANCE
        // mContent comes from the superclass and is asserted non-null, so onCreate throws if it is
        // missing.
        val content = super.mContent!!
        val uri = uri
        val queryBuilder: QueryBuilder<Medication, Long>
        try {
            queryBuilder = (content.getBaseDao(Medication::class.java) as MedicationDao).queryBuilder()
            // A soft-deleted row does not match, so the loader returns an empty list, which
            // onLoadFinished treats as a request to close.
            queryBuilder.where().eq("_id", ModuleUri.getEntityId(uri)).and().eq("is_deleted", false)

            mMedicationQuery = queryBuilder.prepare()
        } catch (e: SQLException) {
            // Wrapped unchecked so onCreate fails outright instead of leaving mMedicationQuery
            // null for the loader.
            throw RuntimeException(e)
        }

        mColorReport = CareDroidTheme.getInstance().colorError
        mColorPurple = resources.getColor(R.color.purple100)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_medication_viewer
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = super.onCreateView(inflater, container, savedInstanceState)

        // mToolbar is used only after super.onCreateView returns, so it must be bound by then or
        // the lateinit access throws.
        mToolbar.inflateMenu(R.menu.toolbar_viewer)
        mMenuDeleteBton = mToolbar.menu.findItem(R.id.menu_delete)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                exitAsked()
            }
        })

        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    // mOpenEditor is set before exitAsked so that closedAsked, run now or after
                    // the save finishes, takes the editor branch.
                    R.id.menu_edit -> {
                        mOpenEditor = true
                        exitAsked()
                        return true
                    }

                    R.id.menu_delete -> {
                        if (mMedication != null) {
                            // An empty name falls back to the module title in the dialog;
                            // confirming reaches onConfirmationDialogOK. Before the first load the
                            // click is consumed without a dialog.
                            showConfirmationDialog(if (TextUtils.isEmpty(mMedication!!.name)) getString(R.string.module_title_medications) else mMedication!!.name, getString(R.string.delete_confirmation_dialog_medication))
                        }
                        return true
                    }
                }
                return false
            }
        })

        return mContentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader starts only once the view exists because onLoadFinished writes to the
        // toolbar, banner and tabs; onDestroyView destroys it so no result reaches a destroyed
        // view.
        LoaderManager.getInstance(this).initLoader(MEDICATION_DETAILS_LOADER_ID, null, this)
    }

    override fun onDestroyView() {
        LoaderManager.getInstance(this).destroyLoader(MEDICATION_DETAILS_LOADER_ID)
        super.onDestroyView()
    }

    override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<Any?> {
        return if (loaderId == MEDICATION_DETAILS_LOADER_ID)
            // The session list loader runs mMedicationQuery and then MedicationProcessor; its
            // LoaderResult carries the raw list in mRaw and the processor's Result in
            // mPostProcessResult.
            Content.get().getBaseDao(Medication::class.java).getSessionListLoader(
                activity,
                mMedicationQuery,
                true,
                MedicationProcessor(),
                SessionController.getInstance()
            ) as Loader<Any?>
        else
            throw IllegalArgumentException("No loader for id $loaderId") // the loader manager takes no null
    }


    /**
     * Gathers the related records onLoadFinished needs beside the medication row; only the first
     * row of the query result is used.
     */
    class MedicationProcessor : LoaderResult.PostLoaderProcessor<List<Medication>> {
        class Result {
            var mPerson: Person? = null
            var mCreatedByAuthor: Contact? = null
            var mEditedByAuthor: Contact? = null
        }

        override fun postQueryProcessor(result: LoaderResult<List<Medication>>): Any? {
            val content = Content.get()
            val medications = result.mRaw as List<*>?
            var authorId: String?
            var updaterId: String?
            val processorResult = Result()
            try {
                // With a null or empty list the returned Result is empty, and onLoadFinished
                // closes the module anyway.
                if (medications != null && !medications.isEmpty()) {
                    val med = medications[0] as Medication

                    authorId = med.authorId
                    updaterId = med.updatedAuthorId

                    // The person is fetched and given its default dependencies here, before the
                    // result is delivered, so onLoadFinished only assigns it.
                    processorResult.mPerson = med.personLocalId.person
                    BasePersonPostProcessor.populatePersonDependencies(
                        processorResult.mPerson,
                        BasePersonPostProcessor.sDefaultPersonDependencies
                    )

                    if (!TextUtils.isEmpty(authorId)) {
                        // A contact matches when either its id or its contact_for_person_id equals
                        // the author id, and the first match wins. For example, authorId "a1" with
                        // an empty updaterId looks up only mCreatedByAuthor and leaves
                        // mEditedByAuthor null.
                        processorResult.mCreatedByAuthor = content.getBaseDao(Contact::class.java).queryBuilder()
                            .where().eq("id", authorId).or()
                            .eq("contact_for_person_id", authorId)
                            .queryForFirst() as Contact?
                    }

                    if (!TextUtils.isEmpty(updaterId)) {
                        processorResult.mEditedByAuthor = content.getBaseDao(Contact::class.java).queryBuilder()
                            .where().eq("id", updaterId).or()
                            .eq("contact_for_person_id", updaterId)
                            .queryForFirst() as Contact?
                    }
                }
            } catch (e: SQLException) {
                // A lookup failure is reported and the partly filled Result is still returned, so
                // the medication shows without author details instead of the load failing.
                CareDroidBugReport.report("Failed to retrieve author contact for medication", e)
            }

            return processorResult
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {

    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val result = data as LoaderResult<*>?
        val loaderId = loader.id
        if (loaderId == MEDICATION_DETAILS_LOADER_ID) {
            // Results arriving during an exit are dropped entirely, including the empty-result
            // close below.
            if (!mExitAsked) {
                if (result != null) {
                    val medications = result.mRaw as List<*>?
                    if (medications != null && !medications.isEmpty()) {
                        val medication = medications[0] as Medication

                        val processorResult = result.mPostProcessResult as MedicationProcessor.Result?
                        if (processorResult != null) {
                            // Author contacts are copied onto the medication so the tabs can read
                            // them from getMedication.
                            medication.mCreatedByAuthor = processorResult.mCreatedByAuthor
                            medication.mEditedByAuthor = processorResult.mEditedByAuthor
                            mPerson = processorResult.mPerson
                        }

                        if (MedicationUtils.needConfirmMedication(medication)) {
                            // The confirmation runs as a content edit under
                            // MEDICATION_CONFIRM_UPDATE_ID; onContentOperation reacts only to
                            // MEDICATION_DETAILS_UPDATER_ID events, so this edit does not close
                            // the viewer.
                            mMedicationConfirmed = true
                            if (MedicationUtils.needConfirmMedication(medication)) {
                                val r = MedicationUtils.ConfirmMedicationRunnable(
                                    medication
                                )

                                Content.get().edit().perform(MedicationUtils.MEDICATION_CONFIRM_UPDATE_ID.toLong(), r, null)
                            }
                        }

                        // Assigned before the tab refresh below so the tabs read the new
                        // medication.
                        mMedication = medication

                        // Set tabs visibility and lock the swipe for inactive medication
                        if (medication.isActive) {
                            showTabs(true)
                            setSwipeLocked(false)
                        } else {
                            showTabs(false)
                            setSwipeLocked(true)
                            // An inactive medication is pinned to tab 0, the medication-info tab
                            // given id 0 in onTabsContainerViewCreated.
                            selectTab(0)
                        }

                        // For example, name "Lisinopril" with dosage "10 mg" gives the combined
                        // name-and-dosage string; an empty dosage leaves just the name.
                        var title = if (!TextUtils.isEmpty(medication.dosage))
                            getString(
                                R.string.module_medication_viewer_header_content_name_and_dosage,
                                medication.name,
                                medication.dosage
                            )
                        else
                            medication.name
                        mToolbar.title = title

                        if (!TextUtils.isEmpty(medication.mBrandName)) {
                            title = getString(
                                R.string.module_medication_viewer_header_content_generic_for,
                                medication.mBrandName
                            )
                            mToolbar.subtitle = title
                        } else {
                            // Cleared explicitly so a subtitle from an earlier load does not
                            // remain after a reload.
                            mToolbar.subtitle = null
                        }

                        // An active medication locked by the pharmacy can't be deleted
                        mMenuDeleteBton.isVisible = !medication.isLockedByPharmacy || !medication.isActive

                        val bottomBanner = mBottomBanner
                        if (bottomBanner != null && bottomBanner.childCount == 1) {
                            val inactiveBanner = bottomBanner.getChildAt(0) as TextView
                            var bannerText: String? = null
                            var bannerColor = 0
                            // Priority: an inactive medication shows the inactive text in the
                            // error colour; an active one with a status label shows that label in
                            // purple; anything else hides the banner.
                            if (!medication.isActive) {
                                bannerText = getString(R.string.module_medication_viewer_header_inactive_medication)
                                bannerColor = mColorReport
                            } else if (!TextUtils.isEmpty(medication.mStatusLabel)) {
                                bannerText = medication.mStatusLabel
                                bannerColor = mColorPurple
                            }
                            // else text is null, and banner should be hidden

                            if (!TextUtils.isEmpty(bannerText)) {
                                inactiveBanner.text = bannerText
                                inactiveBanner.setBackgroundColor(bannerColor)
                                bottomBanner.visibility = View.VISIBLE
                            } else {
                                bottomBanner.visibility = View.GONE
                            }
                        }

                        // Only tabs whose views exist are refreshed; tabs not yet created are
                        // skipped.
                        if (ensureView()) {
                            for (tabId in getTabIds()) {
                                val fragment = getTabFragment(tabId) as? BaseMedicationViewerTab

                                if (fragment != null && fragment.ensureView()) {
                                    fragment.refreshView()
                                }
                            }
                        }
                        return
                    }
                }

                // Reached when the result is null or the list is empty, for instance after the
                // medication was deleted; uri!! throws if the fragment has no URI.
                mCallback.onModuleActionAsked(makeDefaultCloseUri(uri!!))
            }
        }
    }


    override fun onModuleActionAsked(uri: Uri) {
        mCallback.onModuleActionAsked(uri)
    }

    /**
     * Always consumed: exitAsked decides whether to close now or after saving.
     */
    override fun onBackButtonPressed(): Boolean {
        exitAsked()

        return true
    }

    /**
     * Returns false when the viewer closes at once, and true when a save is started or already
     * running. Boolean or does not short-circuit, so every tab's contentHasChanged is called.
     */
    fun exitAsked(): Boolean {
        mExitAsked = true

        var hasChanged = false
        if (ensureView()) {
            for (tabId in getTabIds()) {
                val fragment = getTabFragment(tabId) as? BaseMedicationViewerTab

                if (fragment != null && fragment.ensureView()) {
                    hasChanged = hasChanged or fragment.contentHasChanged()
                }
            }
        }

        if (!hasChanged) {
            closedAsked()
            return false
        } else if (!Content.get().edit().isPerforming(MEDICATION_DETAILS_UPDATER_ID.toLong())) {
            showProgressDialog(false, R.string.saving)

            // The runnable recomputes changes with resolveContent on each tab, again through
            // non-short-circuit or, and stores the outcome in mChanged for onContentOperation.
            val r = object : RunnableExt {
                override fun run() {
                    val fragment = this@MedicationViewerFragment

                    var hasChanged = false
                    if (fragment.ensureView()) {

                        for (tabId in fragment.getTabIds()) {
                            val tab = fragment.getTabFragment(tabId) as? BaseMedicationViewerTab

                            if (tab != null && tab.ensureView()) {
                                hasChanged = hasChanged or tab.resolveContent()
                            }
                        }
                    }

                    fragment.mChanged = hasChanged
                }
            }

            // Reset before the edit starts so a true left over from an earlier save cannot trigger
            // the toast and sync.
            mChanged = false

            Content.get().edit().perform(MEDICATION_DETAILS_UPDATER_ID.toLong(), r, null)
        }

        return true
    }

    fun closedAsked(): Boolean {
        if (mOpenEditor) {
            mOpenEditor = false
            // Tabs reload their content before the editor opens, then hand over their edit
            // arguments, which are cleared so a later edit does not reuse them.
            if (ensureView()) {

                for (tabId in getTabIds()) {
                    val tab = getTabFragment(tabId) as? BaseMedicationViewerTab

                    if (tab != null && tab.ensureView()) {
                        tab.reloadContent()
                    }
                }
            }

            val openEditorUri = ModuleUri.performActionEdit()
            var arguments: MutableList<BaseMedicationViewerTab.EditArgument> =
                mutableListOf()
            if (ensureView()) {
                for (tabId in getTabIds()) {
                    val tab = getTabFragment(tabId) as? BaseMedicationViewerTab

                    if (tab != null && tab.mEditArgument != null) {
                        arguments.add(tab.mEditArgument!!)
                        tab.mEditArgument = null
                    }
                }
            }

            for (argument in arguments) {
                openEditorUri.withParcelableArgument(argument.mBundleKey, argument.mBundleValue)
            }

            // The editor URI targets the medications module for the person and id taken from this
            // fragment's URI, carrying each collected argument.
            mCallback.onModuleActionAsked(openEditorUri.forPerson(uri).on("medications").withId(uri).build())
        } else {
            val closeEditorUri = ModuleUri.performActionEditCloseCancelled()

            // The notification result is attached only if this viewer confirmed the medication
            // during its lifetime.
            if (mMedicationConfirmed) {
                closeEditorUri.withModuleResultUri(
                    ModuleUri.performResult("showNotification").forPerson(uri).build()
                )
            }

            mCallback.onModuleActionAsked(closeEditorUri.forEveryone().build())
        }

        // Cleared so later loader results update the view again.
        mExitAsked = false

        return false
    }

    /**
     * Tab-initiated edits follow the same path as the toolbar edit item.
     */
    override fun editAsked() {
        mOpenEditor = true

        exitAsked()
    }

    @Subscribe
    fun onContentOperation(event: ContentOperationEvent?) {
        // Only the save started by exitAsked is handled; the progress dialog it opened is hidden
        // first.
        if (event != null && event.mLoaderId == MEDICATION_DETAILS_UPDATER_ID.toLong()) {
            hideProgressDialog()

            if (event.isSuccess && mChanged) {
                CareDroidToast.showText(
                    activity,
                    R.string.module_medication_edit_reminder_applied,
                    CareDroidToast.Style.ALERT
                )
                val dao = Content.get().getSyncableDao(Medication::class.java, true)
                // Medication observers are notified before sync starts, so local views update
                // without waiting for the server.
                dao.notifyContentChanges()

                sync()
            } else {
                CareDroidBugReport.report("Failed to persist reminders changes in the DB", event.mResult)
            }

            // Runs in every branch, so the module closes or opens the editor even after a failed
            // save.
            closedAsked()
        }
    }

    override fun onConfirmationDialogOK() {
        // Deletion uses this fragment's URI and callback, so the action can route its own
        // navigation through mCallback.
        MedicationDeleteAction(
            baseActivity,
            uri,
            mCallback
        ).setDeleted(Medication::class.java, true)
    }

    override fun onPageChanged(index: Int, positionOffset: Int, positionOffsetPixels: Int) {
        // Pages that are not medication tabs are not tracked.
        val tabFragment = getCurrentTabFragment() as? BaseMedicationViewerTab

        if (tabFragment != null) {
            trackTabView(tabFragment)
        }
    }

    @Subscribe
    fun onSyncMedicationsChanged(event: MedicationsSyncEvent) {
        // Reloads only for a finished sync (progress 100) that succeeded, belongs to the shown
        // person and arrives while the view exists.
        if (ensureView() && event.mProgress == 100 && mPerson != null && event.mLocalId == mPerson!!.localId &&
            CareDroidException.isSuccess(event.mResult)
        ) {
            LoaderManager.getInstance(this).restartLoader(MEDICATION_DETAILS_LOADER_ID, null, this)
        }
    }

    override fun onTabsContainerViewCreated() {
        // Tab ids 0 and 1 are the values the "selectTab" parameter maps to below; both slots are
        // filled, so requireNoNulls does not throw.
        val tabs = arrayOfNulls<HeaderTabInfo>(2)
        var tabInfo = HeaderTabInfo.builder(
            MedicationViewerTabMedInfo::class.java,
            mTabDetailsTitle
        ).mHeaderTabInfo
        tabInfo.mId = 0
        tabs[0] = tabInfo

        tabInfo =
            HeaderTabInfo.builder(MedicationViewerTabRefillInfo::class.java, mTabRefillInfoTitle).mHeaderTabInfo
        tabInfo.mId = 1
        tabs[1] = tabInfo

        addTabs(*tabs.requireNoNulls())

        // The page before selection is recorded so the view is tracked here only when selectTab
        // leaves the page unchanged. For example, "tab_refill_info" while on page 0 gives tabId 1,
        // so tracking is left to onPageChanged.
        var checkPageChanged = tabsContainerFragment.mContainer.getCurrentPage()
        val selectTab = ModuleUri.getParameter(uri, "selectTab")
        var tabId = -1
        if (!TextUtils.isEmpty(selectTab)) {
            when (selectTab) {
                "tab_med_info" -> tabId = 0
                "tab_refill_info" -> tabId = 1
            }
        }

        selectTab(tabId)

        if (tabId == -1 || checkPageChanged == tabId) {
            // Unchecked cast: throws if the current tab is not a BaseMedicationViewerTab.
            trackTabView(getCurrentTabFragment() as BaseMedicationViewerTab)
        }
    }

    /**
     * Sends one "Item viewed" event whose "Med details view" property is the tab's analytics name.
     */
    fun trackTabView(tabFragment: BaseMedicationViewerTab) {
        val props = JSONObject()
        val action = tabFragment.analyticsName
        Analytics.getInstance().put(props, "Med details view", action)

        Analytics.getInstance().trackEvent("Item viewed", props)
    }

    companion object {
        @JvmField
        val TAG = MedicationViewerFragment::class.java.canonicalName

        @JvmField
        val TABS_FRAGMENT_TAG = TAG + ":" + TabsContainerFragment.TAG

        /**
         * Both ids derive from TAG with different keys, so the loader and the save edit are told
         * apart in onCreateLoader and onContentOperation.
         */
        @JvmField
        val MEDICATION_DETAILS_LOADER_ID = Authorities.createLoaderId(TAG, "medications.details.loader.id")
        @JvmField
        val MEDICATION_DETAILS_UPDATER_ID = Authorities.createLoaderId(TAG, "medications.details.updater.id")

        @JvmStatic
        fun newInstance(medicationUri: Uri): MedicationViewerFragment {
            val mvf = MedicationViewerFragment()
            BaseFragment.setupInstance(mvf, medicationUri, false)

            return mvf
        }
    }
}
