/*
 * Runs a multi-page onboarding flow and keeps the current person's contact, dossier and settings
 * in memory while the pages edit them. The pages are added once a person exists, either loaded
 * through observeCurrentPerson or created by a CareForTask. Exiting happens in two passes. The
 * first pass collects page input into the three models and starts one store per model.
 * StoreContentEvent callbacks mark each store as saved, and once all three are done exitFlow runs
 * again to sync and send a close action to the module callback. The mode (0 self care, 1 someone
 * else), the models and the exit flag survive recreation through the saved-state bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import androidx.transition.isSelfCareBeloved
import android.os.Bundle
import android.net.Uri
import android.text.TextUtils

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.auth.registration.CustomerAccountRegistrationData
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.CareForTask
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexModuleResult
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowPreferenceFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowSimpleAddMedsFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthSelectionFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsScannedFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackMedicationsTypedFragment
import com.evvinex.caredroid.careapp.ui.utils.Beloveds
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.utils.RunnableExt
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import java.sql.SQLException

class OnboardingFlowFragment : BaseFlowFragment(), OnboardingFlowCallback, CareForTask.Callback {

    // region Variables
    private var mPerson: Person? = null
    /**
     * Contact, dossier and settings are replaced whenever a person is loaded or created, and each
     * page is handed these same instances in onSaveAsked.
     */
    private var mContact: Contact? = null
    private var mDossier: Dossier? = null
    private var mSettings: Settings? = null
    /**
     * Each flag is set by onContentSaved when the matching store reports back. All three flags,
     * together with mExitInProgress, trigger the second exitFlow pass.
     */
    private var mContactSaved = false
    private var mDossierSaved = false
    private var mSettingsSaved = false
    // 0 = self care, 1 = caring for someone else
    private var mOnboardingFlowMode: Int = 0
    /**
     * This flag is true from the first exitFlow pass until the flow closes, and it is restored
     * from the bundle after recreation.
     */
    private var mExitInProgress: Boolean = false
    /**
     * Holds the result uri across the asynchronous saves so the second pass can forward it.
     */
    private var mExitResultUri: Uri? = null
    /**
     * Kept so performCareTask can ask mTracker whether this task is still registered before
     * starting another.
     */
    private var mCareForTask: CareForTask? = null
    var mLastAnalyticsPageTracked: String? = null
    private var mPharmacyUtmCampaign: String? = null

    /**
     * selectCareForType reads mUserContact from this loader. It stays null until run() has
     * completed successfully.
     */
    val mUserContactLoader = UserContactLoader()
    private val mTracker = EnhancedAsyncTask.Tracker()
    /**
     * getFirstName reads "first_name" from the preferences of this object.
     */
    private val customerAccountRegistrationData = CustomerAccountRegistrationData()
    // endregion

    // region BaseFragment + BaseFlowFragment
    private fun onSaveAsked() {
        // Nothing is collected until the view and all three models exist, so a call that comes
        // early is a silent no-op.
        if (!ensureView() || mContact == null || mDossier == null || mSettings == null) {
            return
        }
        // Call onSaveAsked on each page
        for (entry in mContainer.entriesInOrder) {
            // Entries are visited in container order. The `!!` throws if the container holds a
            // null entry.
            val fragment = entry!!.mFragment
            // Pages that are not onboarding pages, or whose view is gone, are skipped.
            if (fragment is BaseOnboardingFlowPageFragment && fragment.ensureView()) {
                fragment.onSaveAsked(mContact!!, mDossier!!, mSettings!!)
            }
        }
    }

    override fun onAppBackgrounded() {
        // The page name is filled only when the current page is an onboarding page. Otherwise the
        // event is still tracked, with a null page.
        val currentPage = if (mContainer != null)
            if (mContainer.currentPageFragment is BaseOnboardingFlowPageFragment)
                (mContainer.currentPageFragment as BaseOnboardingFlowPageFragment).analyticsPageName
            else
                null
        else
            null

        trackEvent(Analytics.builder().onboarding(), currentPage, "Backgrounded", HashMap<String, Any>())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cancels the tasks registered with mTracker, which include any CareForTask, before the
        // fragment is destroyed.
        mTracker.cancellAllInterrupt()
        super.onDestroy()
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    override fun onCurrentPersonLoaded(person: Person?) {
        // firstTime is true only when no person was held, so later person updates only refresh the
        // models. After recreation mPerson comes back from the bundle, so the pages are not added
        // again here.
        val firstTime = mPerson == null
        mPerson = person
        // `person!!` makes a null person throw. isSelfCareBeloved true maps to mode 0 and false
        // maps to mode 1.
        mOnboardingFlowMode = if (person!!.isSelfCareBeloved()) 0 else 1
        mContact = person.contact
        mDossier = person.dossier
        mSettings = person.settings
        if (firstTime) {
            addRemainingPages()
            notifyCurrentPageVisible()
        }
    }

    override fun getPerson(): Person? {
        return mPerson
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the values written by onSaveInstanceState. A fresh start keeps the field
        // defaults.
        if (savedInstanceState != null) {
            mOnboardingFlowMode = savedInstanceState.getInt(KEY_MODE, 0)
            mPerson = savedInstanceState.getParcelable(KEY_PERSON)
            mContact = savedInstanceState.getParcelable(KEY_CONTACT)
            mDossier = savedInstanceState.getParcelable(KEY_DOSSIER)
            mSettings = savedInstanceState.getParcelable(KEY_SETTINGS)
            mExitInProgress = savedInstanceState.getBoolean(KEY_EXIT_IN_PROGRESS)
            mPharmacyUtmCampaign = savedInstanceState.getString(KEY_PHARMACY_UTM_CAMPAIGN)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Page input is pulled into the models before they are bundled, so the saved copies
        // include unsaved edits.
        onSaveAsked()
        outState.putInt(KEY_MODE, mOnboardingFlowMode)
        outState.putParcelable(KEY_PERSON, mPerson)
        outState.putParcelable(KEY_CONTACT, mContact)
        outState.putParcelable(KEY_DOSSIER, mDossier)
        outState.putParcelable(KEY_SETTINGS, mSettings)
        outState.putBoolean(KEY_EXIT_IN_PROGRESS, mExitInProgress)
        outState.putString(KEY_PHARMACY_UTM_CAMPAIGN, mPharmacyUtmCampaign)
    }

    override fun onBackButtonPressed(): Boolean {
        val currentFragment = mContainer.currentPageFragment
        // The current page gets the first chance to handle back. If there is no page, or the page
        // declines, the exit starts. Returning true always consumes the event.
        if (currentFragment == null || !currentFragment.onBackButtonPressed()) {
            exitFlow()
        }
        return true
    }

    override fun exitFlow() {
        exitFlow(null)
    }

    private fun exitFlow(resultUri: Uri?) {
        // This is the second pass. Any call while mExitInProgress is true takes this branch
        // directly, including another back press made before the saves finish.
        if (mExitInProgress) {
            // Syncs the onboarding module's content types, scoped to the person's local id when a
            // person exists.
            val config = ModulesProvider.getInstance().get(ModuleConfig.ONBOARDING_FLOW)
            if (mPerson != null) {
                UiUtils.sync(context, mPerson!!.localId, *config.syncContentTypes)
            } else {
                UiUtils.syncWithContentType(context, *config.syncContentTypes)
            }
            // With a person, the caller's result uri is wrapped in an action that selects that
            // person. Without a person, the caller's uri is passed through unchanged.
            val resultUriFinal = if (mPerson != null)
                ModuleUri.perform(EvviNexModuleResult.action)
                        .withModuleResultUri(resultUri)
                        .withParcelableArgument(
                                EvviNexModuleResult.action,
                                EvviNexModuleResult.selectPerson(mPerson!!.localId, true))
                        .forEveryone()
                        .build()
            else
                resultUri
            // The `uri!!` requires the fragment's module uri to be set, or this throws.
            mModuleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                    .withModuleResultUri(resultUriFinal)
                    .forPerson(uri)
                    .on(uri!!)
                    .build())
        } else {
            // The flag and uri are set before the stores start so onContentSaved can re-enter
            // exitFlow with the same result uri.
            mExitInProgress = true
            mExitResultUri = resultUri

            onSaveAsked()
            // A store already running under the same saver id is not restarted. A null model is
            // not stored.
            if (!Content.get().edit().isSaving(CONTACT_SAVER_ID) && mContact != null) {
                Content.get().edit().store(CONTACT_SAVER_ID, Contact::class.java, mContact!!)
            }
            if (!Content.get().edit().isSaving(DOSSIER_SAVER_ID) && mDossier != null) {
                Content.get().edit().store(DOSSIER_SAVER_ID, Dossier::class.java, mDossier!!)
            }
            if (!Content.get().edit().isSaving(SETTINGS_SAVER_ID) && mSettings != null) {
                Content.get().edit().store(SETTINGS_SAVER_ID, Settings::class.java, mSettings!!)
            }
        }
    }

    /**
     * Registers the pages in this order and then opens the preferences page. This runs on the
     * first person load and after each successful CareForTask.
     */
    private fun addRemainingPages() {
        addPage(R.id.page_flow_onboarding_preferences, OnboardingFlowPreferenceFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_medications, OnboardingFlowTrackMedicationsFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_health, OnboardingFlowTrackHealthFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_health_selection, OnboardingFlowTrackHealthSelectionFragment::class.java)
        addPage(R.id.page_flow_onboarding_simple_add_meds, OnboardingFlowSimpleAddMedsFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_medications_typed, OnboardingFlowTrackMedicationsTypedFragment::class.java)
        addPage(R.id.page_flow_onboarding_track_medications_scanned, OnboardingFlowTrackMedicationsScannedFragment::class.java)
        navigateToPage(R.id.page_flow_onboarding_preferences)
    }
    // endregion

    // region CareForTask
    override fun onCareTaskDone(person: Person) {
        // If the view is gone when the task finishes, the created person is ignored and no pages
        // are added.
        if (ensureView()) {
            hideProgressDialog()
            mPerson = person
            mContact = person.contact
            mDossier = person.dossier
            mSettings = person.settings
            addRemainingPages()
        }
    }

    override fun onCareTaskFailed() {
        if (ensureView()) {
            hideProgressDialog()
            val property = Analytics.builder().debug()
            property.customProperty("Name", "Care task failed")
            // The debug event records which mode failed, derived from mOnboardingFlowMode through
            // isSomeoneElse.
            property.customProperty("Type", if (isSomeoneElse) "Someone else" else "Self care")
            property.trackEvent()
            CareDroidToast.showText(context, R.string.error_something_went_wrong, CareDroidToast.Style.ALERT)
            // A full sync is started after the failure toast.
            SyncService.syncFull(activity)
        }
    }
    // endregion

    // region Event methods
    @Subscribe
    fun onContentSaved(event: StoreContentEvent) {
        // Each saver id sets only its own flag, and events from other loaders change nothing here.
        if (event.mLoaderId == CONTACT_SAVER_ID) {
            mContactSaved = true
        }
        if (event.mLoaderId == DOSSIER_SAVER_ID) {
            mDossierSaved = true
        }
        if (event.mLoaderId == SETTINGS_SAVER_ID) {
            mSettingsSaved = true
        }

        // Example: contact and dossier events arrive while settings is still pending, so nothing
        // happens. When the settings event arrives, exitFlow runs with mExitInProgress true and
        // closes the flow.
        if (mExitInProgress && mContactSaved && mDossierSaved && mSettingsSaved) {
            exitFlow(mExitResultUri)
        }
    }
    // endregion

    // region CreatePerson

    override fun loadModuleUriComponents(): Boolean {
        // Module uri components are loaded only when the uri is not the "everyone" uri.
        return !ModuleUri.isEveryone(uri)
    }

    override fun setPharmacyUtmCampaign(utmCampaign: String) {
        mPharmacyUtmCampaign = utmCampaign
    }

    /**
     * A runnable that looks up the Contact whose contact_for_person_id matches the session's
     * person id.
     */
    class UserContactLoader : RunnableExt {

        var mUserContact: Contact? = null

        override fun run() {
            try {
                // The result replaces any earlier value, including with the query's result when
                // nothing matches.
                mUserContact = OrmLiteUtils.query(Content.get(), Contact::class.java,
                        "contact_for_person_id",
                        SessionController.getInstance().personId)
            } catch (e: SQLException) {
                // On SQL failure the error is reported and mUserContact keeps its previous value.
                CareDroidBugReport.report("Failed to query user contact", e)
            }

        }

    }
    // endregion

    // region CreateBeloved Step 0
    override fun selectCareForType(type: Int) {
        // The mode is stored before branching, so every later path sees the new type.
        mOnboardingFlowMode = type
        if (mPerson == null) {

            // Example: with type 0 and a loaded user contact whose name is non-empty, the beloved
            // is created at once and the name page is skipped. With type 0 and no name, the
            // first-name page opens. Any other type opens the someone-else page.
            if (type == 0) {
                val contactName = if (mUserContactLoader.mUserContact == null)
                    null
                else
                    mUserContactLoader.mUserContact!!.fullNameOrCalledBy
                if (!TextUtils.isEmpty(contactName)) {
                    // Create self care account here.
                    val userContactName = if (mUserContactLoader.mUserContact == null)
                        null
                    else
                        mUserContactLoader.mUserContact!!.fullNameOrCalledBy
                    createBeloved(userContactName)
                    return
                }
            }
            if (mOnboardingFlowMode == 0) {
                navigateToPage(R.id.page_flow_onboarding_first_name)
            } else {
                mContainer.setCurrentPage(R.id.page_flow_onboarding_someone_else, true)
            }
        } else {
            // When a person already exists, the flow goes straight to the insurance provider page.
            navigateToPage(R.id.page_flow_onboarding_insurance_provider)
        }
    }

    override fun selectCareForSomeoneElse() {
        mOnboardingFlowMode = 1

        navigateToPage(R.id.page_flow_onboarding_first_name)
    }

    // endregion

    // region CreateBeloved Step 1

    override fun createBeloved(userContactName: String?) {
        // Only modes 0 and 1 start a task, and any other value does nothing.
        when (mOnboardingFlowMode) {
            0 -> performCareTask(Beloveds.SelfCareParameters(userContactName))
            1 -> performCareTask(Beloveds.SomeoneCareParameters(userContactName, false, true))
        }
    }

    private fun performCareTask(careParameters: Beloveds.CareParameters) {
        val networkController = NetworkController.getInstance()
        // When offline, only an alert toast is shown, with no progress dialog and no task.
        if (networkController.isOnline) {
            showProgressDialog(false, R.string.loading)
            // A task still registered with mTracker is not started twice. The progress dialog is
            // shown either way.
            if (!mTracker.containsTask(mCareForTask)) {
                mCareForTask = CareForTask(activity, mTracker, this@OnboardingFlowFragment)
                // The result comes back through onCareTaskDone or onCareTaskFailed, because this
                // fragment is passed as the callback.
                mCareForTask!!.executeParallel(careParameters)
            }
        } else {
            CareDroidToast.showText(context, R.string.error_check_internet, CareDroidToast.Style.ALERT)
        }
    }

    // endregion

    override fun getFirstName(): String? {
        // Returns null in someone-else mode. Otherwise it returns the stored first name, or ""
        // when none is stored.
        return if (isSomeoneElse) {
            null
        } else customerAccountRegistrationData.prefs.getString("first_name", "")
    }

    override fun isSomeoneElse(): Boolean {
        return mOnboardingFlowMode == 1
    }

    override fun trackOnboardingActionEvent(page: String, action: String, customProperties: Map<String, Any>) {
        val property = Analytics.builder().onboardingAction()
        trackEvent(property, page, action, customProperties)
    }

    /**
     * Screen interactions go through a separate builder and are tagged with the fixed screen type
     * "Onboarding flow".
     */
    override fun trackOnboardingScreenInteraction(screenName: String, interactionName: String) {
        val property = AnalyticsEvent.Builder().screenInteraction()
        property.customProperty("Screen name", screenName)
        property.customProperty("Screen type", "Onboarding flow")
        property.customProperty("Interaction name", interactionName)
        property.trackEvent()
    }

    /**
     * The page is set on the base property, and the action is then built from that property. The
     * offer fields and the caller's params are added to the action before it is sent.
     */
    private fun trackEvent(property: AnalyticsProperty, page: String?, action: String, params: Map<String, Any>) {
        property.customProperty("Page", page)
        val actionProperty = property.action(action)
        actionProperty.customProperty("Offer type", "Onboarding")
        actionProperty.customProperty("Offer name", OFFER_NAME)
        actionProperty.customProperties(params)
        actionProperty.trackEvent()
    }

    companion object {

        @JvmField
        val TAG = OnboardingFlowFragment::class.java.canonicalName
        /**
         * Sent as the "Offer name" on every onboarding action event.
         */
        const val OFFER_NAME = "onboarding_1"
        /**
         * The bundle keys are built from TAG so they stay scoped to this fragment.
         */
        private val KEY_MODE = Authorities.createKeyConst(TAG, "mode")
        private val KEY_PERSON = Authorities.createKeyConst(TAG, "person")
        private val KEY_CONTACT = Authorities.createKeyConst(TAG, "contact")
        private val KEY_DOSSIER = Authorities.createKeyConst(TAG, "dossier")
        private val KEY_SETTINGS = Authorities.createKeyConst(TAG, "settings")
        private val KEY_EXIT_IN_PROGRESS = Authorities.createKeyConst(TAG, "exitInProgress")
        private val KEY_PHARMACY_UTM_CAMPAIGN = Authorities.createKeyConst(TAG, "pharmacyUtmCampaign")
        /**
         * These ids name the three store operations in exitFlow and are matched against
         * StoreContentEvent.mLoaderId.
         */
        private val CONTACT_SAVER_ID = Authorities.createLoaderId(TAG, "contactSaver").toLong()
        private val DOSSIER_SAVER_ID = Authorities.createLoaderId(TAG, "dossierSaver").toLong()
        private val SETTINGS_SAVER_ID = Authorities.createLoaderId(TAG, "settingsSaver").toLong()
        val USER_CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "userContactLoader").toLong()

        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowFragment {
            val fragment = OnboardingFlowFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }
}
