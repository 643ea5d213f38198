/*
 * Runs a web flow inside a shared, prefetched WebView and answers the page's JavaScript bridge
 * calls with native actions. Bridge events arrive in onOfferWebViewEventReceived. It records the
 * caller's callback id and either replies at once or starts a scanner, a picker, a contact insert
 * or a background CareForTask. Those later results come back through the other @Subscribe handlers
 * and are dispatched to the recorded id. The WebView and bridge belong to the
 * WebFlowViewController singleton: the view is attached when the fragment view is created, and on
 * exit it is detached and the prefetch is reloaded. After the current person loads, their JSON
 * goes into the getContext payload and the offer is chosen by setting the page's location hash.
 * exitFlow runs the syncs that Parameters ask for and reports a close result to the parent
 * ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.model.CardData
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.IdCard
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.model.factory.serializer.ContactSerializer
import com.evvinex.caredroid.careapp.model.factory.serializer.DossierSerializer
import com.evvinex.caredroid.careapp.service.api.BelovedsApi
import com.evvinex.caredroid.careapp.service.api.SessionApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureCardImages
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureDriverLicense
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureMedications
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCareFor
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsContact
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsGetContext
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsLoadState
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsPerfTimer
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge
import com.evvinex.caredroid.careapp.ui.utils.Beloveds
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.networksupport.events.NetworkStatusChangeEvent
import com.evvinex.caredroid.utils.DateUtils
import com.evvinex.caredroid.utils.PairCompat
import com.evvinex.caredroid.utils.RunnableExt
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements WebViewPrefetchCallback so the controller can call onWebViewPrefetchComplete once the
 * shared page is ready, which then selects this fragment's offer.
 */
class WebFlowFragment : BaseFragment(), ModuleCallback, WebFlowViewController.WebViewPrefetchCallback {

    // ======================================== FIELDS ======================================== //

    @BindView(R.id.module_offer_toolbar) protected lateinit var mToolbar: Toolbar
    /**
     * Pull-to-refresh is locked in onCreateView; the layout only shows its spinner as a page-load
     * indicator driven by the chrome client.
     */
    @BindView(R.id.module_offer_swipe_refresh) protected lateinit var mSwipeRefreshLayout: SwipeRefreshLayoutExt
    @BindView(R.id.module_offer_webview) protected lateinit var mWebView: WebView

    /**
     * Created empty and hidden in onCreateView; only the page's setUIText "rightButton" option
     * gives it a title and shows it.
     */
    private lateinit var mToolbarMenuItem: MenuItem

    private var mParameters: Parameters? = null
    /**
     * Starts as the fallback and is replaced in onAttach when the parent fragment implements
     * ModuleCallback; every native action and the final close result go through it.
     */
    private var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE
    private var mOfferName: String? = null
    /**
     * Set only by exitFlow; onDestroyView reads it to decide between detaching the shared WebView
     * and merely dropping the prefetch callback.
     */
    private var mExitAsked: Boolean = false
    /**
     * Holds the first person delivered to onCurrentPersonLoaded; once non-null, later person
     * updates are ignored.
     */
    private var mSelectedPerson: Person? = null
    private var mContentView: View? = null

    private var mJavaScriptBridge: AndroidJavaScriptBridge? = null
    private var mBarcodeDecodedDataLoader: BarcodeDecodedDataLoader? = null
    /**
     * Name and id of the most recent bridge call. Asynchronous replies (scanner, picker, decoded
     * barcode) go to whatever id is stored when they arrive, so a newer bridge call made before a
     * result comes back takes over that reply.
     */
    private var mCallbackMethodName: String? = null
    private var mCallbackMethodId: Int = 0

    /**
     * Sent to the page in getContext; filled from UTM parameters and global event properties only
     * when the launch URI passes ModuleCiUri.isValid.
     */
    private var mAnalyticsProperties = HashMap<String, Any?>()

    /**
     * Local id written by CareForTask (0 means none or rolled back) and server id written by
     * "setBeloved"; both are used only when Parameters.mPersonIdProvidedByFlow is true, and both
     * survive recreation through the saved state.
     */
    private var mFlowPersonLocalId: Long = 0
    private var mFlowPersonServerId: String? = null
    /**
     * Non-UTM query parameters of the launch URI plus the "person" JSON added in
     * onCurrentPersonLoaded; passed to the page as the getContext parameters.
     */
    private var mGetContextParameters = HashMap<String, Any?>()
    /**
     * Sent to the page in getContext; reset to an empty map on every view creation.
     */
    private var mTweaks = HashMap<String, Any?>()
    /**
     * Start of this launch, used to measure the delay until the page first calls getContext and as
     * part of that event's track-once key.
     */
    private var mLaunchStartTime: Long = 0

    /**
     * Tracks background tasks so onDestroy can cancel them and so a second care request is dropped
     * while one is still running.
     */
    private var mTracker = EnhancedAsyncTask.Tracker()
    private var mCareForTask: CareForTask? = null

    // ==================================== OVERRIDEN METHODS ===================================== //

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_offer
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The bridge is owned by the controller singleton, so it outlives this fragment and keeps
        // working with the prefetched page.
        mJavaScriptBridge = WebFlowViewController.getInstance().mJavaScriptBridge
        mBarcodeDecodedDataLoader = BarcodeDecodedDataLoader(super.mContent!!)
        // Parameters are unparcelled from the module URI; when they are absent, mOfferName stays
        // null and the flow-provided person id is never used.
        mParameters = ModuleUri.getParcelableArguments(uri, PARAMETERS) as Parameters?
        mOfferName = if (mParameters != null) mParameters!!.mOfferName else null
        // Flow person ids and the pending callback are restored so a result arriving after
        // recreation still reaches the right JavaScript callback; on a fresh start the ids are
        // cleared to 0 and null.
        if (savedInstanceState != null) {
            mFlowPersonLocalId = savedInstanceState.getLong(KEY_FLOW_PERSON_LOCAL_ID)
            mFlowPersonServerId = savedInstanceState.getString(KEY_FLOW_PERSON_SERVER_ID)
            // The current field values act as defaults, so a missing key leaves the name null and
            // the id 0.
            mCallbackMethodName = savedInstanceState.getString(KEY_CALLBACK_METHOD_NAME, mCallbackMethodName)
            mCallbackMethodId = savedInstanceState.getInt(KEY_CALLBACK_METHOD_ID, mCallbackMethodId)
        } else {
            mFlowPersonLocalId = 0
            mFlowPersonServerId = null
        }

        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = super.onCreateView(inflater, container, savedInstanceState)

        // Setup the toolbar
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onToolbarBackPressed()
            }
        })

        // An empty-titled action item kept for the page's right button; tapping it sends
        // "rightButtonTapped" to the page, not to a callback id.
        mToolbarMenuItem = mToolbar.menu.add("")
        mToolbarMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        mToolbarMenuItem.isVisible = false
        mToolbarMenuItem.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The click is always consumed, even if the page does not handle the event.
                mJavaScriptBridge!!.dispatch("rightButtonTapped",
                        AndroidJavaScriptBridge.Return::class.java,
                        AndroidJavaScriptBridge.Return(),
                        true)
                return true
            }
        })

        // Lock the pull to refresh
        mSwipeRefreshLayout.setLocked(true)

        // Attach the web view to the controller
        WebFlowViewController.getInstance().attach(mWebView)

        // Attach to the router some listeners
        WebFlowViewController.getInstance()
                .registerWebOfferWebViewClient(mOffersWebViewClient)
        // Both clients are registered with the controller and removed again in onDestroyView, so
        // callbacks reach only the fragment whose view is live.
        WebFlowViewController.getInstance()
                .registerWebOfferWebChromeClient(mOffersWebChromeClient)

        // Analytics
        Analytics.getInstance().setPeopleProperty(
                "Last offer seen at",
                DateUtils.getTimestampFromMillis(System.currentTimeMillis()))

        // UTM values are read through ModuleCiUri.getUtmProperties; every other query key goes
        // into cityParams. Example: "?utm_source=a&zip=1" gives analytics {utm_source=a,...} and
        // context {zip=1}. A key containing "utm_" anywhere is skipped as custom.
        val ciUri = if (mParameters != null) mParameters!!.mCiuri else null
        if (ModuleCiUri.isValid(ciUri)) {
            val utmParams = ModuleCiUri.getUtmProperties(ciUri)
            val cityParams = ArrayList<PairCompat<String, String>>()
            if (ciUri != null) {
                for (key in ciUri.queryParameterNames) {
                    // A key that appears more than once is read with getQueryParameter, which
                    // returns only its first value.
                    if (!key.contains("utm_")) {
                        // Add custom parameters
                        cityParams.add(PairCompat(key, ciUri.getQueryParameter(key)))
                    }
                }
            }

            // Setup tracking data
            mAnalyticsProperties = HashMap<String, Any?>()
            // UTM values go in first, so a global event property with the same key overwrites
            // them.
            mAnalyticsProperties.putAll(buildMapFromPairList(utmParams))
            mAnalyticsProperties.putAll(Analytics.getInstance().getAllEventProperties())

            // Update the get context parameters object
            mGetContextParameters = buildMapFromPairList(cityParams)
        }

        // Tweaks
        mTweaks = HashMap<String, Any?>()

        // time tracker to ensure we don't have a white screen for too long
        mLaunchStartTime = System.currentTimeMillis()
        // A restored start time keeps the white-screen duration measured from the original launch
        // across recreation, and keeps its track-once key the same.
        if (savedInstanceState != null) {
            mLaunchStartTime = savedInstanceState.getLong(KEY_LAUNCH_START_TIME, mLaunchStartTime)
        }

        return mContentView
    }

    override fun onCurrentPersonLoaded(person: Person?) {

        // The view must exist and the first person must not yet be taken. A null person leaves
        // mSelectedPerson null, so a later call can still complete this setup.
        if (!ensureView() || mSelectedPerson != null) {
            return
        }

        mSelectedPerson = person
        // Contact and dossier are serialized with their own serializers and added only when
        // present, so the page may get a "person" object with neither key.
        person?.let {

            val builder = GsonBuilder()
            builder.registerTypeAdapter(Contact::class.java, ContactSerializer(true, true))
            builder.registerTypeAdapter(Dossier::class.java, DossierSerializer(true, true))
            val gson = builder.create()

            val personJsonObject = JsonObject()
            if (it.contact != null) {
                val contactJsonElement = gson.toJsonTree(it.contact)
                personJsonObject.add("contact_attributes", contactJsonElement ?: JsonNull.INSTANCE)
            }
            if (it.dossier != null) {
                val dossierJsonElement = gson.toJsonTree(it.dossier)
                personJsonObject.add("dossier_attributes", dossierJsonElement ?: JsonNull.INSTANCE)
            }

            // Must be in the map before getContext is answered, because the page reads the person
            // from these parameters.
            mGetContextParameters.put("person", personJsonObject)

            // Prefetch state 2 selects the offer at once. Any state other than 1 restarts the
            // prefetch and registers this fragment for completion. State 1 only registers it. A
            // WeakReference keeps the singleton from holding the fragment alive.
            if (WebFlowViewController.getInstance().mPrefetchState == 2) {
                loadWebViewOffer()
            } else if (WebFlowViewController.getInstance().mPrefetchState != 1) {
                WebFlowViewController.getInstance().loadPrefetchUrl(true)
                WebFlowViewController.getInstance().mCallback = WeakReference(this)
            } else {
                WebFlowViewController.getInstance().mCallback = WeakReference(this)
            }
        }
    }

    override fun onSegmentUserLoaded(person: Person) {

    }

    override fun onAppBackgrounded() {
        Analytics.getInstance().trackEvent(
                AnalyticsEvent.Builder()
                        .trace()
                        .customProperty("Name", "Offer flow backgrounded")
                        .customProperty("Offer name", mOfferName)
                        .build()
        )
    }

    override fun onDestroy() {
        // Cancels tracked tasks such as CareForTask, so none of them reports back to a destroyed
        // fragment.
        mTracker.cancellAllInterrupt()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Unbind the controller from our web view
        if (!mExitAsked) {
            // We just want to be destroyed
            WebFlowViewController.getInstance().clearPrefetchCallback()
        } else {
            // Detaching happens only after exitFlow. Otherwise the WebView stays attached to the
            // controller and only this fragment's prefetch callback is dropped.
            WebFlowViewController.getInstance().detach()
        }

        // Remove our listeners from the router
        WebFlowViewController.getInstance().unregisterWebOfferWebViewClient(mOffersWebViewClient)
        // Must run on every view destruction, or the singleton would keep calling into a fragment
        // without a view.
        WebFlowViewController.getInstance().unregisterWebOfferWebChromeClient(mOffersWebChromeClient)

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keys must match those read in onCreate and onCreateView.
        outState.putString(KEY_CALLBACK_METHOD_NAME, mCallbackMethodName)
        outState.putInt(KEY_CALLBACK_METHOD_ID, mCallbackMethodId)
        outState.putLong(KEY_FLOW_PERSON_LOCAL_ID, mFlowPersonLocalId)
        outState.putString(KEY_FLOW_PERSON_SERVER_ID, mFlowPersonServerId)
        outState.putLong(KEY_LAUNCH_START_TIME, mLaunchStartTime)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any parent that is not a ModuleCallback, including no parent at all, falls back to the
        // no-op instance.
        mCallback = parentFragment as? ModuleCallback ?: ModuleCallback.Fallback.INSTANCE
    }

    override fun onModuleActionAsked(uri: Uri?) {
        mCallback.onModuleActionAsked(uri)
    }

    // =============================== JAVASCRIPT BRIDGE IMPLEMENTATION =============================== //

    // This method handle all interactions with the web view at JavaScript level
    @Subscribe
    fun onOfferWebViewEventReceived(event: AndroidJavaScriptBridge.Event) {
        // Options may be null; branches that use options!! throw when the page sends no options
        // for those methods.
        val options = event.mOptions as WebFlowOptions?

        val methodName = event.mMethodName
        // The id and name are stored before the null check, so even an unnamed event replaces the
        // pending callback.
        mCallbackMethodId = event.mCallbackMethodId
        mCallbackMethodName = methodName

        // An event without a method name gets no reply at all, not even the default empty one.
        if (methodName == null) {
            return
        }
        when (methodName) {
            "careForSelf" -> {
                // Needs a non-empty name, and no CareForTask may still be tracked; a duplicate
                // request while one runs is dropped with no reply. The reply is sent later by
                // CareForTask.onPostExecute to the id captured here.
                if (options != null && !TextUtils.isEmpty(options.mName) && !mTracker.containsTask(mCareForTask)) {
                    mCareForTask = CareForTask(activity, mTracker, mCallbackMethodId)
                    mCareForTask!!.executeParallel(Beloveds.SelfCareParameters(options.mName))
                }
            }

            "careForSomeoneElse" -> {
                if (options != null && !TextUtils.isEmpty(options.mName) && !mTracker.containsTask(mCareForTask)) {
                    mCareForTask = CareForTask(activity, mTracker, mCallbackMethodId)
                    mCareForTask!!.executeParallel(Beloveds.SomeoneCareParameters(options.mName, false, true))
                }
            }

            "captureCardImages" -> {
                // A missing mFrontOnly scans both sides; label, front hint and back hint must be
                // present or !! throws. The result comes back through onScannerInfoReceived.
                val frontOnly = if (options!!.mFrontOnly != null) java.lang.Boolean.valueOf(options.mFrontOnly!!) else false
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionScanCard()
                        .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder()
                                .with(CardScannerParameters.builder(options.mLabel!!)
                                        .frontTitle(options.mFrontHint!!)
                                        .backTitle(options.mBackHint!!)
                                        .scannerSide(if (frontOnly) CardScannerParameters.ScannerSide.FRONT_ONLY else CardScannerParameters.ScannerSide.BOTH_SIDES)
                                        .build()
                                )
                                .build())
                        .withParameter("rationale_type", 3)
                        .forPerson(selectedPersonId)
                        .on("web_flow")
                        .build())
            }

            "captureDriverLicense" -> {
                // Same scan action with a fixed label and both sides; the result is routed by
                // mCallbackMethodName in onScannerInfoReceived.
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionScanCard()
                        .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters.builder()
                                .with(CardScannerParameters.builder("Driver's License")
                                        .frontTitle(options!!.mFrontHint!!)
                                        .backTitle(options.mBackHint!!)
                                        .build()
                                )
                                .build())
                        .withParameter("rationale_type", 4)
                        .forPerson(selectedPersonId)
                        .on("web_flow")
                        .build())
            }

            "chooseContact" -> {
                // The picker is targeted with TAG so onResourcePickerEvent can ignore events meant
                // for other screens.
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionPicker(ResourcePicker.Builder
                                .create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME)
                                .withTarget(TAG))
                        .forPerson(selectedPersonId)
                        .on("web_flow")
                        .build())
            }

            "getContext" -> {
                // Answered immediately. The person id is the server id from "setBeloved" when the
                // flow provides the person; otherwise it is the selected person's id, which needs
                // onCurrentPersonLoaded to have run first or !! throws.
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsGetContext::class.java,
                        WebFlowJsGetContext(mAnalyticsProperties,
                                SessionController.getInstance().walmartAuthToken, // auth token
                                if (mParameters?.mPersonIdProvidedByFlow == true) mFlowPersonServerId else mSelectedPerson!!.id, // person ID
                                SessionController.getInstance().personId, // logged in person ID
                                mGetContextParameters,
                                Analytics.getInstance().getLocalTrackingId(),
                                HttpExecutor.getHttpUserAgent(requireActivity()),
                                mTweaks
                        ),
                        true)

                // Check for white screen timer
                val timer = System.currentTimeMillis() - mLaunchStartTime
                // The track-once key is offer name plus launch start, e.g. "promo@1234", so
                // repeated getContext calls in one launch log the white-screen duration once.
                val eventBuilder = AnalyticsEvent.Builder()
                // Only track once per launch
                eventBuilder.mEvent.mTrackOnceKey = String.format("%s@%s", mOfferName, mLaunchStartTime)
                Analytics.getInstance().trackEvent(
                        eventBuilder
                                .trace()
                                .customProperty("Name", "White screen after webflow launch")
                                .customProperty("Offer name", mOfferName)
                                .customProperty("Duration", timer)
                                .build()
                )
            }

            "importContact" -> {
                // Stays null unless the page sent a person whose contact has at least one name
                // field, and then the page gets "error".
                var intent: Intent? = null

                // The page's person is used only to fill the system contact-insert form; nothing
                // is stored by this code.
                val importPerson = options!!.mPerson
                if (importPerson != null) {
                    val insertIntent = Intent(Intent.ACTION_INSERT)
                    insertIntent.type = "vnd.android.cursor.dir/contact"

                    val contact = importPerson.contact
                    if (contact != null) {
                        // Name priority is full, best, then company name. Example: a contact with
                        // only a company name and a cell number gets that company as NAME and the
                        // cell as PHONE with TYPE_MOBILE.
                        if (contact.fullName != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.NAME, contact.fullName)
                        } else if (contact.bestName != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.NAME, contact.bestName)
                        } else if (contact.companyName != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.NAME, contact.companyName)
                        }

                        // Email prefers work over home; phone prefers work, home, cell, then fax.
                        // At most one of each is filled.
                        if (contact.emailAddressWork != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.emailAddressWork)
                            insertIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        } else if (contact.emailAddressHome != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.emailAddressHome)
                            insertIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                        }

                        if (contact.phoneNumberWork != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phoneNumberWork)
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        } else if (contact.phoneNumberHome != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phoneNumberHome)
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                        } else if (contact.phoneNumberCell != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phoneNumberCell)
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        } else if (contact.phoneNumberFax != null) {
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phoneNumberFax)
                            insertIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                        }

                        // Postal and notes are added even when null, so they never decide whether
                        // the contact is imported; the NAME check below does.
                        insertIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.formattedAddress)
                        insertIntent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.remarks)

                        // Only import a contact that has a name
                        if (insertIntent.extras!!.containsKey(ContactsContract.Intents.Insert.NAME)) {
                            intent = insertIntent
                        }
                    }
                }

                val status: String
                // "succeeded" means only that an app accepted the insert intent, not that the user
                // saved the contact.
                if (intent != null && IntentUtils.isIntentSupported(activity, intent)) {
                    status = "succeeded"
                    startActivity(intent)
                } else {
                    status = "error"
                }

                // The status is passed along with an empty Return payload.
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        AndroidJavaScriptBridge.Return::class.java,
                        AndroidJavaScriptBridge.Return(),
                        status)
            }

            "captureMedications" -> {
                // Marked with "flow" instead of "web_flow"; the scan outcome comes back as the
                // first scanner result in onScannerInfoReceived.
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionScanMedication()
                        .forPerson(selectedPersonId)
                        .on("flow")
                        .build())
            }

            "loadState" -> {
                // An empty string is returned when no state has been saved.
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsLoadState::class.java,
                        WebFlowJsLoadState(WebFlowViewController.getInstance().mPrefs.getString("web_flow_state", "")))
            }

            "openCIURLPath" -> {
                // Example: "/a//b/" splits into "", "a", "", "b" after the trailing empties are
                // dropped; empty segments are skipped, so the URI gets segments a and b.
                if (!TextUtils.isEmpty(options!!.mPath)) {
                    val segments = options.mPath!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    val uriBuilder = ModuleCiUri()

                    for (segment in segments) {
                        if (!TextUtils.isEmpty(segment)) {
                            uriBuilder.segment(segment)
                        }
                    }

                    // The built CI URI becomes the module result of the close, so the flow ends
                    // and hands over to that destination.
                    exitFlow(ModuleUri
                            .performActionCiUri(uriBuilder.build().toString())
                            .forPerson(selectedPersonId)
                            .build())
                }
            }

            "openNativeBrowser" -> {
                // With close set, the flow exits first; the browser is launched in both cases.
                if (options!!.mClose == true) {
                    // Close current fragment and open URL on current fragment level
                    exitFlow(null)
                }

                IntentUtils.launchBrowserIntent(activity, options.mUrl)
            }

            "closeViewController" -> {
                // Closes with no module result URI, after the syncs requested by Parameters.
                exitFlow(null)
            }

            "saveState" -> {
                // Shares the controller's preferences under the key read by "loadState"; apply
                // writes asynchronously and nothing is sent back to the page.
                WebFlowViewController.getInstance().mPrefs
                        .edit()
                        .putString("web_flow_state", options!!.mState)
                        .apply()
            }

            "setBeloved" -> {
                // An empty id is ignored, keeping the previous server id.
                if (options != null && !TextUtils.isEmpty(options.mBelovedId)) {
                    mFlowPersonServerId = options.mBelovedId
                }
            }

            "requestContactPermission" -> {
                // Always report the permission as granted
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        AndroidJavaScriptBridge.Return::class.java,
                        AndroidJavaScriptBridge.Return(),
                        "succeeded")
            }

            "setUIText" -> {
                // Only the options named in mOptionsList change. For example, ["title"] updates
                // the title and leaves both buttons as they are.
                val optionNames = options!!.mOptionsList

                if (mToolbar != null && optionNames != null && optionNames.size > 0) {
                    for (optionName in optionNames) {
                        // An empty leftButton removes the navigation icon; the click listener set
                        // in onCreateView stays.
                        if (optionName == "leftButton") {
                            if (!TextUtils.isEmpty(options.mLeftButton)) {
                                mToolbar.setNavigationIcon(R.drawable.icon_back_dark)
                            } else {
                                mToolbar.navigationIcon = null
                            }
                        } else if (optionName == "rightButton") {
                            if (!TextUtils.isEmpty(options.mRightButton)) {
                                mToolbarMenuItem.title = options.mRightButton
                                mToolbarMenuItem.isVisible = true
                            } else {
                                mToolbarMenuItem.isVisible = false
                            }
                        } else if (optionName == "title") {
                            mToolbar.title = options.mTitle
                        }
                    }
                }
            }

            "startPerformanceTimer" -> {
                // All three timer methods reply with an empty WebFlowJsPerfTimer and do no native
                // timing.
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsPerfTimer::class.java,
                        WebFlowJsPerfTimer())
            }

            "cancelPerformanceTimer" -> {
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsPerfTimer::class.java,
                        WebFlowJsPerfTimer())
            }

            "stopPerformanceTimer" -> {
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsPerfTimer::class.java,
                        WebFlowJsPerfTimer())
            }

            "stateChange" -> {
                if (TextUtils.equals(options!!.mState, "complete")) {
                    Analytics.getInstance()
                } else if (TextUtils.equals(options.mState, "insurance_complete")) {
                    Analytics.getInstance()
                }
            }

            else -> {
                // If a method is not implemented, at least return a default message
                mJavaScriptBridge!!.call(String.format("javascript: jsBridge.dispatchCallback(%d, %s);",
                        mCallbackMethodId,
                        GsonFactory.getCacheFactory().toJson(HashMap<Any, Any>(), HashMap::class.java)))
            }
        }
    }

    /**
     * Toolbar back does not pop the fragment; it asks the page through "leftButtonTapped", and the
     * page decides whether to close. It is left to normal handling only when there is no bridge.
     */
    fun onToolbarBackPressed(): Boolean {
        if (mJavaScriptBridge != null) {
            mJavaScriptBridge!!.dispatch("leftButtonTapped",
                    AndroidJavaScriptBridge.Return::class.java,
                    AndroidJavaScriptBridge.Return(),
                    true)

            return true
        }

        return false
    }

    /**
     * The hardware back button follows the same rule as the toolbar back.
     */
    override fun onBackButtonPressed(): Boolean {
        if (mJavaScriptBridge != null) {
            mJavaScriptBridge!!.dispatch("leftButtonTapped",
                    AndroidJavaScriptBridge.Return::class.java,
                    AndroidJavaScriptBridge.Return(),
                    true)

            return true
        }

        return false
    }

    // ======================================== NETWORK FUNCTIONS ======================================== //

    @Subscribe
    fun onNetworkStatusChangeEvent(event: NetworkStatusChangeEvent) {
        // Syncs only while the view exists, for the selected person and the two content types
        // given here.
        if (event.mIsConnected && ensureView()) {
            // We back on the line, sync
            UiUtils.sync(activity, selectedPersonId, 17, 19)
        }
    }

    // ======================================== INTERNAL METHODS ======================================== //

    fun dispatchCaptureDriversLicenseCallback(succeeded: Boolean, sessionId: String?, status: String?, cardData: CardData?) {
        // succeeded decides only the bridge status ("succeeded" or "canceled"); the status string
        // in the payload carries the scan outcome separately.
        val jsStatus = if (succeeded) "succeeded" else "canceled"
        mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                WebFlowJsCaptureDriverLicense::class.java,
                WebFlowJsCaptureDriverLicense(sessionId, status, cardData),
                jsStatus)
    }

    /**
     * Order matters: sync first, then reset the shared WebView, then set mExitAsked before the
     * close result can destroy this view.
     */
    fun exitFlow(uri: Uri?) {
        // The result is always the cancelled-close action; a non-null uri is attached as its
        // module result.
        val resultUri = ModuleUri.performActionEditCloseCancelled()
        if (uri != null) {
            resultUri.withModuleResultUri(uri)
        }

        // Sync what the flow asked for
        if (mParameters != null) {
            // A full sync wins over the per-type list; with neither set, nothing is synced.
            if (mParameters!!.mFullSyncAsked) {
                UiUtils.sync(activity, selectedPersonId)
            } else if (!mParameters!!.mPostSyncContentTypes.isNullOrEmpty()) {
                UiUtils.sync(activity, selectedPersonId, *mParameters!!.mPostSyncContentTypes!!.toTypedArray())
            }
        }

        // Reset the prefetched web view
        WebFlowViewController.getInstance().clearPrefetchCallback()
        // Reloads the prefetch so the next flow starts from a fresh page rather than this one.
        WebFlowViewController.getInstance().loadPrefetchUrl(true)

        // For onDestroyView method
        mExitAsked = true

        // Then finish the flow operation
        mCallback.onModuleActionAsked(resultUri
                .forPerson(selectedPersonId)
                .on("web_flow")
                .build())
    }

    /**
     * Uses the local id from CareForTask when the flow provides the person, which is 0 until that
     * task succeeds; otherwise it uses the person id from the module URI.
     */
    val selectedPersonId: Long
        get() = if (mParameters != null && mParameters!!.mPersonIdProvidedByFlow) mFlowPersonLocalId else ModuleUri.getPersonId(uri)

    // ============================== WEB VIEW PREFETCH METHODS ============================== //

    override fun onWebViewPrefetchComplete() {
        // Without a view the offer is not loaded here; it can still load later from
        // onCurrentPersonLoaded if the prefetch state is 2.
        if (ensureView()) {
            hideProgressDialog()
            loadWebViewOffer()
        }
    }

    fun loadWebViewOffer() {
        val offerNameLiteral = GsonBuilder().create().toJson(mOfferName).replace("%", "\\u0025")
        mWebView.loadUrl(String.format("javascript:(function() {document.location.hash=%s;}) ()", offerNameLiteral))
    }

    /*
     * WEB VIEW CLIENT
     */
    val mOffersWebViewClient = object : WebViewClientCallbacks() {

        override fun onLoadResource(view: WebView?, url: String?) {}

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String?) {}

        // Requests for the four bundled font files are served from the app's assets; returning
        // null for everything else lets the WebView load it normally.
        override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
            if (url != null && isAdded && view != null) {
                if (url.contains("/android_asset/fonts/IdealSans-Book-Pro.otf"))
                    return loadFont("fonts/IdealSans-Book-Pro.otf")
                if (url.contains("/android_asset/fonts/IdealSans-BookItalic-Pro.otf"))
                    return loadFont("fonts/IdealSans-BookItalic-Pro.otf")
                if (url.contains("/android_asset/fonts/IdealSans-Medium-Pro.otf"))
                    return loadFont("fonts/IdealSans-Medium-Pro.otf")
                if (url.contains("/android_asset/fonts/IdealSans-MediumItalic-Pro.otf"))
                    return loadFont("fonts/IdealSans-MediumItalic-Pro.otf")
            }

            return null
        }

        // Checks run in order. Bridge-scheme URLs are swallowed; tel: links go to a dialer; any
        // other URL not starting with czDomain opens in the external browser. Only URLs on that
        // domain stay in the WebView, because the method returns false for them.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            if (TextUtils.equals(uri.scheme, "wvjbscheme")) {
                return true
            } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // If no app handles the link, the tap is ignored.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
                return true
            } else if (!url.startsWith(SettingsController.getInstance().czDomain)) {
                // Returning true stops the WebView from also loading the URL itself.
                IntentUtils.launchBrowserIntent(context, url)

                return true
            }

            return false
        }

        // Shows only a toast, choosing an offline or a server error text; the page is not
        // reloaded.
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            if (!NetworkController.getInstance().isOnline) {
                CareDroidToast.showText(baseActivity, R.string.error_no_internet, CareDroidToast.Style.INFO)
            } else {
                CareDroidToast.showText(baseActivity, R.string.server_unknown_server_error, CareDroidToast.Style.ALERT)
            }
        }
    }

    /**
     * On IOException the failure is reported and null is returned, so the WebView falls back to
     * requesting the URL normally.
     */
    private fun loadFont(assetUri: String): WebResourceResponse? {
        var fontStream: InputStream? = null
        try {
            fontStream = resources.assets.open(assetUri)
            // The open asset stream is handed to the WebView inside the response, which reads it
            // from there.
            return WebResourceResponse("application/octet-stream", "UTF-8", fontStream)
        } catch (e: IOException) {
            CareDroidBugReport.report("Could not load the font from $assetUri", e)
        }

        return null
    }

    /*
     * WEB CHROME CLIENT
     */
    val mOffersWebChromeClient = object : WebChromeClientCallbacks() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (mSwipeRefreshLayout != null) {
                // The spinner runs while progress is below 100 and stops at exactly 100.
                if (newProgress < 100) {
                    mSwipeRefreshLayout.isRefreshing = true
                } else if (newProgress == 100) {
                    mSwipeRefreshLayout.isRefreshing = false
                }
            }
        }

        // Returning false leaves console messages to the WebView's default handling.
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return false
        }
    }

    // ==================================== BARCODE FLOW METHODS ===================================== //

    @Subscribe
    fun onContentRestored(event: ContentOperationEvent?) {
        // Responds only to the barcode loader started in onScannerInfoReceived, whose session id
        // and result are read back from the shared loader instance.
        if (event != null && event.mLoaderId == BARCODE_DECODED_DATA_LOADER_ID) {
            val sessionId = mBarcodeDecodedDataLoader!!.mSessionId
            var cardData = mBarcodeDecodedDataLoader!!.mDecodedData
            val status: String

            // A load that succeeds but finds no card is reported as "canceled" with no card data.
            if (event.isSuccess && cardData != null) {
                status = "succeeded"
            } else {
                status = "canceled"
                cardData = null
            }

            // Always passes true, so the bridge status is "succeeded" and the page reads the real
            // outcome from the status field.
            dispatchCaptureDriversLicenseCallback(true, sessionId, status, cardData)
        }
    }

    /**
     * Runs through Content's edit().perform. mSessionId must be set before it runs, and
     * mDecodedData is read in onContentRestored after the loader's event arrives.
     */
    inner class BarcodeDecodedDataLoader(private val mContent: Content) : RunnableExt {
        var mSessionId: String? = null
        var mDecodedData: CardData? = null
        override fun run() {

            // An empty session id skips the query.
            if (!TextUtils.isEmpty(mSessionId)) {
                // Takes the first IdCard whose client_session_id matches the scan session.
                val card = mContent.getBaseDao(IdCard::class.java).queryBuilder().where().eq("client_session_id", mSessionId).queryForFirst() as IdCard?
                if (card != null) {
                    mDecodedData = card.mCardData
                }
            }
        }
    }

    @Subscribe
    fun onScannerInfoReceived(event: ScannerEvent?) {
        // Only the first scanner result is used; an empty result list sends nothing to the page.
        if (event == null || event.mScannerResults.isEmpty()) {
            return
        }

        val scannerResult = event.mScannerResults[0]
        // A scan counts as successful only when it produced at least one scan info id.
        val success = scannerResult.mScanInfoIds != null && !scannerResult.mScanInfoIds!!.isEmpty()

        when (scannerResult.mType.ordinal) {
            // Medications scan
            0 -> mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                    WebFlowJsCaptureMedications::class.java,
                    WebFlowJsCaptureMedications(if (scannerResult.mSessionCancelled || (!scannerResult.mTypeInstead && !success)) "canceled" else "succeeded"))

            // Card scan
            1 -> if (TextUtils.equals(mCallbackMethodName, "captureCardImages")) {
                // Card image sessions are recorded in the controller, so the ids persist beyond
                // this fragment.
                WebFlowViewController.getInstance().mCaptureCardImagesSessionIds.add(scannerResult.mScanSessionId)
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsCaptureCardImages::class.java,
                        WebFlowJsCaptureCardImages(scannerResult.mScanSessionId),
                        if (success) "succeeded" else "canceled")
            } else if (TextUtils.equals(mCallbackMethodName, "captureDriverLicense")) {
                // Driver's license sessions are recorded the same way, in their own list.
                WebFlowViewController.getInstance().mCaptureDriversLicenseSessionIds.add(scannerResult.mScanSessionId)

                // On success the decoded data is loaded from the database before replying, so the
                // page gets the card data and not just a session id.
                if (success) {
                    val sessionId = scannerResult.mScanSessionId
                    // If the loader is already running, this scan starts no new load and is
                    // answered only by the one in progress.
                    if (!Content.get().edit().isLoading(BARCODE_DECODED_DATA_LOADER_ID)) {
                        mBarcodeDecodedDataLoader!!.mSessionId = sessionId
                        Content.get().edit().perform(BARCODE_DECODED_DATA_LOADER_ID, mBarcodeDecodedDataLoader!!, null)
                    }
                } else {
                    // A failed scan is answered at once with "canceled" and no card data.
                    dispatchCaptureDriversLicenseCallback(success, scannerResult.mScanSessionId, "canceled", null)
                }
            }
        }
    }

    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        // The target check drops picker events started by other screens; only pickers opened with
        // TAG reach the page.
        if (!event.matchTarget(TAG)) {
            return
        }

        // A cancelled pick sends nothing back, so the page's chooseContact callback stays
        // unanswered.
        if (event.mCancelled) { // PICKING WAS CANCELLED
            return
        }

        // Only contact results are forwarded, reduced to best name and formatted address.
        if (event.mProcessed) { // PROCESS COMPLETED SUCCESSFULLY
            // Contact resource
            if (event.getType().ordinal == 2) {
                val person = ResourceContact.map(event.mResult as ResourceContact)
                mJavaScriptBridge!!.dispatch(mCallbackMethodId,
                        WebFlowJsContact::class.java,
                        WebFlowJsContact(person.bestName, person.formattedAddress),
                        true)
            }
        } else if (event.mFailed) {
            // A failed pick hides any progress dialog and shows the event's error text; the page
            // gets no reply.
            hideProgressDialog()
            CareDroidToast.showText(activity, event.getErrorMessage(baseActivity), CareDroidToast.Style.ALERT, 0)
        }
    }

    // ====================================== HELPER METHODS ====================================== //

    fun buildMapFromPairList(pairs: List<PairCompat<String, String>>): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for (pair in pairs) {
            // A later pair with the same key overwrites an earlier one.
            map.put(pair.first, pair.second)
        }

        return map
    }

    // ======================================== PARCELABLE ======================================== //

    class Parameters : Parcelable {

        // ======================================== FIELDS ======================================== //

        var mPersonIdProvidedByFlow: Boolean = false

        /**
         * Empty by default; after unparcelling it is never null, but a null set through code is
         * written as a null list.
         */
        var mPostSyncContentTypes: List<Int>? = ArrayList()

        var mOfferName: String? = null

        var mCiuri: Uri? = null

        var mFullSyncAsked: Boolean = false

        /**
         * Used by Builder; all fields keep their defaults until set.
         */
        constructor()

        /**
         * Fields must be read in the same order writeToParcel writes them: flag byte, list, offer
         * name, URI, flag byte.
         */
        constructor(parcel: Parcel) {
            mPersonIdProvidedByFlow = parcel.readByte() == 1.toByte()
            val postSyncContentTypes = ArrayList<Int>()
            // The Integer class loader is passed for reading the list elements.
            parcel.readList(postSyncContentTypes, Int::class.javaObjectType.classLoader)
            mPostSyncContentTypes = postSyncContentTypes
            mOfferName = parcel.readString()
            mCiuri = parcel.readParcelable(Uri::class.java.classLoader)
            mFullSyncAsked = parcel.readByte() == 1.toByte()
        }

        /**
         * Booleans are written as single bytes, 1 for true and 0 for false, matching the == 1
         * checks when reading.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeByte((if (mPersonIdProvidedByFlow) 1 else 0).toByte())
            parcel.writeList(mPostSyncContentTypes)
            parcel.writeString(mOfferName)
            parcel.writeParcelable(mCiuri, flags)
            parcel.writeByte((if (mFullSyncAsked) 1 else 0).toByte())
        }

        override fun describeContents(): Int {
            return 0
        }

        // =================================== BUILDER ======================================= //

        open class Builder {

            // ======================================== FIELDS ======================================== //

            var mParameters = Parameters()

            // ======================================== PUBLIC METHODS ======================================== //

            fun withCiuri(ciUri: Uri?): Builder {
                mParameters.mCiuri = ciUri
                return this
            }

            fun withOffer(offerName: String?): Builder {
                mParameters.mOfferName = offerName
                return this
            }

            fun withFullSyncAsked(fullSyncAsked: Boolean): Builder {
                mParameters.mFullSyncAsked = fullSyncAsked
                return this
            }

            /**
             * Returns the builder's own instance, with no copy made.
             */
            fun build(): Parameters = mParameters
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Parameters> = object : Parcelable.Creator<Parameters> {
                override fun createFromParcel(parcel: Parcel): Parameters {
                    return Parameters(parcel)
                }

                override fun newArray(size: Int): Array<Parameters?> {
                    return arrayOfNulls(size)
                }
            }

            // ======================================== PUBLIC STATIC METHODS ======================================== //

            @JvmStatic
            fun buildUpon(parameters: Parameters?): Builder {
                // buildUpon does not copy: the given Parameters becomes the builder's instance, so
                // the with* calls change the caller's object. A null argument starts from new
                // defaults.
                val builder = Builder()
                if (parameters != null) {
                    builder.mParameters = parameters
                }

                return builder
            }
        }
    }

    /**
     * The bridge callback id is captured at creation, so the reply goes to the care request even
     * if other bridge calls replace mCallbackMethodId while the task runs.
     */
    inner class CareForTask(
            activity: Activity?,
            tracker: EnhancedAsyncTask.Tracker,
            private val mBridgeCallbackId: Int) : AuthenticatedAsyncTask<Any, Void, Any>(activity, tracker) {

        /**
         * Returns the newly cared person on success. It returns null when there is no activity,
         * the device is offline, Beloveds.care gives id 0, or an exception occurs; onPostExecute
         * turns null into an "error" reply.
         */
        override fun run(vararg params: Any): Any? {
            // Only the first parameter is used.
            val parameters = params as Array<Beloveds.CareParameters>
            val content = Content.get()

            // Without a network the task ends before any local change, so nothing needs rolling
            // back.
            if (activity == null || !NetworkController.getInstance().isOnline) {
                return null
            }

            // Create the cared person locally, then post it to the server
            var zone: Person? = null
            try {
                // Starts from the logged-in person, joins their related data, and marks their
                // contact as already set up before it is passed to Beloveds.care.
                var person: Person = OrmLiteUtils.queryPersonById(SessionController.getInstance().personId)
                person = SessionApi.joinPersonInfos(content, person)!!
                if (person.contact != null) {
                    person.contact!!.mIsAlreadySetup = true
                }

                // Writes the outer fragment's field, so selectedPersonId switches to the new
                // person once this returns a non-zero id.
                mFlowPersonLocalId = Beloveds.care(activity, content, person, parameters[0])
                // A zero id means the local create failed; the method returns before anything is
                // posted.
                if (mFlowPersonLocalId == 0L) {
                    return null
                }

                // The person is reloaded and joined, so the server call sends the full local
                // record.
                zone = OrmLiteUtils.queryPersonById(mFlowPersonLocalId)
                zone = SessionApi.joinPersonInfos(content, zone)

                // The care type chooses the server call; types other than 0 and 2 post nothing.
                when (parameters[0].mType) {
                    0 -> {
                        BelovedsApi.selfcare(SessionController.getInstance().session!!, zone, true)
                    }

                    2 -> {
                        BelovedsApi.postSomeone(SessionController.getInstance().session!!, zone!!)
                    }
                }

                // A fresh query, so the reply reflects any changes the server call made to the
                // stored person.
                return OrmLiteUtils.queryPersonById(mFlowPersonLocalId)
            } catch (e: Exception) {
                try {
                    // Roll back: hide the person and drop its pending changes
                    mFlowPersonLocalId = 0
                    // On failure the fragment's local id is cleared and the created person is
                    // hidden and marked clean, so it is neither shown nor synced. An error during
                    // this rollback is only reported.
                    if (zone != null) {
                        zone.mIsBeloved = false
                        zone.mIsDirty = false
                        zone.dirtyFields = null
                        Content.get().getBaseDao(Person::class.java).update(zone)
                    }
                } catch (e: Exception) {
                    CareDroidBugReport.report("Care task failed", e)
                }
            }

            return null
        }


        /**
         * Runs with the task's result; the page gets the new person's id with "succeeded", or a
         * null id with "error".
         */
        override fun onPostExecute(result: Any?) {
            val person = result as Person?
            if (mJavaScriptBridge != null) {
                mJavaScriptBridge!!.dispatch(mBridgeCallbackId,
                        WebFlowJsCareFor::class.java,
                        WebFlowJsCareFor(person?.id),
                        if (person != null) "succeeded" else "error")

                // Only a successful care triggers a full sync.
                if (person != null) {
                    // Synchronize with server
                    SyncService.syncFull(activity)
                }
            }
        }
    }

    // ==================================== CONSTANTS ===================================== //

    companion object {

        /**
         * TAG also identifies this screen's picker requests and prefixes every key below.
         */
        @JvmField
        val TAG = WebFlowFragment::class.java.canonicalName
        @JvmField
        val PARAMETERS = Authorities.createKeyConst(TAG, "parameters")

        /**
         * Shared by onScannerInfoReceived, which starts the load, and onContentRestored, which
         * matches its completion event.
         */
        @JvmField
        val BARCODE_DECODED_DATA_LOADER_ID = Authorities.createLoaderId(TAG, "barcodeDecodedDataLoader").toLong()

        /**
         * State keys must stay the same between onSaveInstanceState and the restore in onCreate
         * and onCreateView.
         */
        @JvmField
        val KEY_FLOW_PERSON_LOCAL_ID = Authorities.createStateConst(TAG, "flowPersonLocalId")
        @JvmField
        val KEY_FLOW_PERSON_SERVER_ID = Authorities.createStateConst(TAG, "flowPersonServerId")
        @JvmField
        val KEY_CALLBACK_METHOD_NAME = Authorities.createStateConst(TAG, "callbackMethodName")
        @JvmField
        val KEY_CALLBACK_METHOD_ID = Authorities.createStateConst(TAG, "callbackId")
        @JvmField
        val KEY_LAUNCH_START_TIME = Authorities.createStateConst(TAG, "launchStartTime")

        @JvmStatic
        fun newInstance(uri: Uri): WebFlowFragment {
            // The module URI given here is where onCreate reads Parameters and selectedPersonId
            // reads the person id.
            val fragmnet = WebFlowFragment()
            setupInstance(fragmnet, uri, true)
            return fragmnet
        }
    }
}
