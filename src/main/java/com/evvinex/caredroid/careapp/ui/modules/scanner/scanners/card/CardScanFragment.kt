/*
 * Runs a camera screen that captures one or both sides of a card and saves the scan. Setup waits
 * for the first ready StatusEvent, which creates mCardSaveFilterStep and starts the camera. If the
 * card label is unknown, a picker dialog asks for the card type first. Each captured picture is
 * shown in a child CardScanPreviewFragment. Accepting the front of a two-sided card moves the
 * filter step to the back; accepting the last side calls saveAndExit. saveAndExit stores an
 * InsurancePlan or an IdCard, queues the session transfer and reports mResults through
 * mScanCallback. mLastScannerCompletedIndex and mResults are kept in the saved-state bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.transition.getTimeNowUTCStr

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.events.ui.ScannerResult
import com.evvinex.caredroid.careapp.model.CardData
import com.evvinex.caredroid.careapp.model.IdCard
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.JavaViewModelProvider
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditFragment
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceScannerViewModel
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.CardSaveFilterStep
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo.Side
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters.ScannerSide
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements both the save-filter and preview callbacks, so captured pictures and the user's
 * accept or reject decisions on the preview come back to this fragment.
 */
class CardScanFragment : BaseScanFragment(), CardSaveFilterStep.Callback, CardScanPreviewFragment.Callback {

    @BindView(R.id.fragment_scan_card_instruction_text)
    lateinit var mBottomInstructionText: TextView
    @BindView(R.id.fragment_scan_card_camera)
    lateinit var mCameraView: CameraView
    /**
     * Created only when the card label is empty or "unknown"; onDestroyView dismisses it if it is
     * still showing.
     */
    var mCardPickerDialog: AlertDialog? = null
    /**
     * Created on the first ready status in onStatusChanged. Its mCurrentSide drives the titles,
     * the skip button and the accept flow, so updateCardScanner, showSkipButton and
     * onImageAccepted must not run before it exists.
     */
    lateinit var mCardSaveFilterStep: CardSaveFilterStep
    lateinit var mCardsResolver: CardsResolver
    @BindView(R.id.fragment_scan_card_title)
    lateinit var mCardTitle: ComponentSpannableTextView
    @BindView(R.id.fragment_scan_card_title_root)
    lateinit var mCardTitleRoot: View

    /**
     * Created in onAttach; onDetach clears its weak reference so that any messages still queued do
     * nothing.
     */
    @JvmField var mCommandHandler: CommandHandler? = null
    @BindView(R.id.fragment_scan_card_overlap_anchor)
    lateinit var mContentOverlapRoot: View
    /**
     * Chosen in onCreate from the list at mLastScannerCompletedIndex; the card picker can
     * overwrite its cardLabel later.
     */
    lateinit var mCurrentScannerParameters: CardScannerParameters
    @BindView(R.id.fragment_scan_card_view_finder)
    lateinit var mIDCardScanViewFinder: CardScanFinderView
    /**
     * Set by mInsurancePlanObserver when an existing plan id was given; saveAndExit updates this
     * plan instead of creating a new one.
     */
    @JvmField var mInsurancePlan: InsurancePlan? = null
    lateinit var mInsuranceScannerViewModel: InsuranceScannerViewModel

    @BindView(R.id.fragment_scan_card_notice_popup_text)
    lateinit var mNoticePopup: TextView
    /**
     * Fades the notice popup in, holds it for 1500 ms, then fades it out; it is built in
     * onCreateView and started by updateCardScanner.
     */
    lateinit var mNoticesAnimator: AnimatorSet
    lateinit var mScannersParameters: CardScannersParameters
    @BindView(R.id.fragment_scan_card_control_shot_bton)
    lateinit var mShutterBton: ImageView
    @BindView(R.id.fragment_scan_card_control_shot_bton_progress)
    lateinit var mShutterBtonProgress: ProgressBar
    @BindView(R.id.fragment_scan_card_control_shot_bton_root)
    lateinit var mShutterRoot: FrameLayout
    @BindView(R.id.fragment_scan_card_skip)
    lateinit var mSkipButton: PillButton
    var mCardScanPreviewFragment: CardScanPreviewFragment? = null
    /**
     * Cleared once a picture save completes in onSavePictureDone.
     */
    @JvmField var mIsSaving = AtomicBoolean(false)
    /**
     * Copy of the camera host's screen rect, taken during the one-time camera setup.
     */
    var mCoachMarksDefaultRect = Rect()
    /**
     * Sends each preview frame to the filter step; CommandHandler installs it when the
     * start-saving command arrives.
     */
    val mCardSaveCallback = Camera.PreviewCallback { data, _ -> mCardSaveFilterStep.step(data) }
    /**
     * Index into cardScannerParametersList. It is restored from saved state and defaults to 0,
     * which is the first scanner definition.
     */
    var mLastScannerCompletedIndex = 0
    /**
     * Collects one ScannerResult per finished or cancelled session and is passed to mScanCallback
     * when the screen finishes.
     */
    var mResults = ScannerEvent.ScannerResults()

    /**
     * Decided from the current card label, so the result can change after the card picker sets a
     * new label.
     */
    val isInsuranceScanMode: Boolean
        get() = mCardsResolver.isInsuranceCard(mCurrentScannerParameters.cardLabel)

    /**
     * Registered only by saveAndExit in insurance mode, so the finish callback waits for the view
     * model's result.
     */
    val mInsuranceVerifierObserver: Observer<InsuranceScannerViewModel.Result> = Observer(this::onObserverChanged)

    /**
     * Results that carry no insurance plan are ignored. On the first result that has one, the
     * observer removes itself so the finish callback runs once. It then either opens the insurance
     * editor for that plan's local id or finishes with mResults.
     */
    fun onObserverChanged(result: InsuranceScannerViewModel.Result) {
        val ip = result.insurancePlan
        if (ip != null) {
            mInsuranceScannerViewModel.insurancePlanResultLiveData.removeObserver(mInsuranceVerifierObserver)
            if (shouldLaunchInsuranceEditor()) {
                mScanCallback.onFinishActionAsked(buildInsuranceEditModuleUri(ip.localId), mResults)
            } else {
                mScanCallback.onFinishAsked(mResults)
            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = CardScanFragment::class.java.canonicalName
        @JvmField
        val KEY_CARD_SCANNER_PARAMS: String = Authorities.createKeyConst(TAG!!, "card.scanner.params")

        init {
            Authorities.createLoaderId(TAG, "metadata.saver.id")
        }

        /**
         * Loader ids passed to Content.store; onInsurancePlanSaved checks
         * StoreContentEvent.mLoaderId against the insurance one to react only to its own save.
         */
        @JvmField
        val CARD_SAVER_ID: Long = Authorities.createLoaderId(TAG, "idcard.saver.id").toLong()
        @JvmField
        val INSURANCE_PLAN_SAVER_ID: Long = Authorities.createLoaderId(TAG, "insuranceplan.saver.id").toLong()
        @JvmField
        val KEY_SCANNER_RESULTS: String = Authorities.createKeyConst(TAG, "scannerResults")
        /**
         * Bundle keys used by onSaveInstanceState and onCreate to keep the scanner index and
         * results across recreation.
         */
        @JvmField
        val KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX: String = Authorities.createKeyConst(
                TAG,
                "lastScanDefinitionCompletedIndex")

        @JvmStatic
        fun newInstance(defaultUri: Uri): CardScanFragment {
            val fragment = CardScanFragment()
            BaseFragment.setupInstance(fragment, defaultUri, false)
            return fragment
        }
    }

    /**
     * Builds a modal, portrait edit-action uri for the current person's insurance. The source
     * defaults to "Insurance" when empty, the current card label is added as a query parameter,
     * and a null id becomes 0. For example, cancelling without a saved plan produces an edit uri
     * with id 0.
     */
    fun buildInsuranceEditModuleUri(localInsuranceId: Long?): Uri {
        val builder: ModuleUri = ModuleUri.performActionEdit()
        val source = ModuleUri.getSource(uri)
        builder.withSource(if (TextUtils.isEmpty(source)) "Insurance" else source)
        builder.mBuilder.appendQueryParameter(InsuranceEditFragment.Parameters.KEY_LABEL, mCurrentScannerParameters.cardLabel)
        builder.modal()
        builder.withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        return builder.forPerson(uri).on("insurance").withId(localInsuranceId ?: 0L).build()
    }

    /**
     * Runs on the main looper and holds the fragment only weakly, so pending messages do not keep
     * it alive. Messages are dropped when the reference is cleared or collected, or when the
     * fragment has no view or is not added.
     */
    class CommandHandler(fragment: CardScanFragment) : Handler(Looper.getMainLooper()) {

        var mFragmentRef: WeakReference<CardScanFragment>? = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            if (mFragmentRef == null) {
                return
            }
            val fragment = mFragmentRef!!.get()

            if (fragment == null || fragment.view == null || !fragment.isAdded) {
                return
            }

            when (msg.what) {
                // The buffered preview callback is removed first, ignoring any exception from the
                // camera, and then frames are sent to mCardSaveCallback for saving.
                R.id.preview_command_start_saving -> {
                    val cameraNullable = fragment.mCamera
                    cameraNullable?.let {
                        try {
                            it.setPreviewCallbackWithBuffer(null)
                        } catch (ignore: Exception) {
                        }
                    }
                    fragment.setCameraCallback(fragment.mCardSaveCallback)
                }
            }
        }
    }

    override fun getScannerResults(): ScannerEvent.ScannerResults = mResults

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both need the activity; the resolver supplies card titles and labels for
        // isInsuranceScanMode and the picker dialog.
        mCommandHandler = CommandHandler(this)
        mCardsResolver = CardsResolver(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The scanner parameters are required; if the parcelable is missing, creation fails at
        // once with IllegalArgumentException.
        mScannersParameters = ModuleUri.getParcelableArguments(uri, KEY_CARD_SCANNER_PARAMS) as CardScannersParameters?
                ?: throw IllegalArgumentException("You should provide the CardScannersParameters as a parcelable argument (key: $KEY_CARD_SCANNER_PARAMS)")

        // Only on recreation: the index falls back to 0, and mResults is replaced only when the
        // key is present, otherwise the empty default stays.
        savedInstanceState?.run {
            mLastScannerCompletedIndex = this.getInt(KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX, 0)
            if (this.containsKey(KEY_SCANNER_RESULTS)) {
                mResults = this.getParcelable(KEY_SCANNER_RESULTS)!!
            }
        }

        // The parameters list must hold an entry at the restored index; a fresh start uses entry
        // 0.
        mCurrentScannerParameters = mScannersParameters.cardScannerParametersList[mLastScannerCompletedIndex]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_scan_card, container, false)
        mUnbinder = ButterKnife.bind(this, view)
        // The view finder and the base class share the same camera host and camera view set here.
        mIDCardScanViewFinder.setHost(mCameraHost)
        cameraView = mCameraView
        val animTime = ViewUtils.getLongAnimTime(activity).toLong()
        // The fade-out has a 1500 ms start delay inside a sequential set. With a 500 ms long
        // animation time, the popup fades in over 500 ms, stays 1500 ms and fades out over 500 ms,
        // 2500 ms in all.
        mNoticesAnimator = AnimatorSet()
        val fadeOut = ObjectAnimator.ofFloat(mNoticePopup, View.ALPHA,
                *floatArrayOf(1f, 0f)).setDuration(animTime)
        fadeOut.startDelay = 1500
        mNoticesAnimator.playSequentially(
                ObjectAnimator.ofFloat(mNoticePopup, View.ALPHA, *floatArrayOf(0f, 1f)).setDuration(animTime),
                fadeOut)
        // Shows the popup at start and hides it on end or cancel. ensureView guards each call
        // because the animation can finish after the view is gone.
        mNoticesAnimator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                if (ensureView()) {
                    mNoticePopup.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                if (ensureView()) {
                    mNoticePopup.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                if (ensureView()) {
                    mNoticePopup.visibility = View.VISIBLE
                }
            }
        })

        // Reuses a preview fragment the child manager restored under its tag, otherwise creates
        // one. Either way its callback is pointed at this instance.
        mCardScanPreviewFragment = childFragmentManager.findFragmentByTag(CardScanPreviewFragment.TAG) as CardScanPreviewFragment?
                ?: CardScanPreviewFragment.newInstance(uri)
        mCardScanPreviewFragment!!.mCallback = this

        return view
    }

    /**
     * The view model is created here. An existing plan is loaded only in insurance mode with a
     * given plan id, so mInsurancePlan stays null in every other case.
     */
    override fun onCurrentPersonLoaded(currentPerson: Person?) {
        mInsuranceScannerViewModel = JavaViewModelProvider<InsuranceScannerViewModel>(this, ::InsuranceScannerViewModel).provide()
        val insurancePlanId = mCurrentScannerParameters.insurancePlanLocalId
        if (isInsuranceScanMode && insurancePlanId != null) {
            mInsuranceScannerViewModel.insurancePlanLiveData.observe(mViewLifecycleOwner, mInsurancePlanObserver)
            mInsuranceScannerViewModel.loadInsurancePlanById(insurancePlanId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preview fragment can outlive this one, so its callback is swapped to FALLBACK to
        // stop calls into a destroyed fragment.
        mCardScanPreviewFragment?.let {
            it.mCallback = CardScanPreviewFragment.Callback.FALLBACK
            mCardScanPreviewFragment = null
        }
    }

    override fun onDestroyView() {
        // Autofocus and camera are released before super.onDestroyView() unbinds, since both
        // still use the bound camera view.
        mCameraHost?.stopAutoFocus(mCameraView)
        // A dialog left showing after the view is destroyed would leak its window.
        mCardPickerDialog?.run { if (this.isShowing) mCardPickerDialog!!.dismiss() }
        unsetCamera()
        mCameraHost.destroy()
        // Listeners are removed so a running notice animation no longer reaches views that are
        // about to be unbound.
        mNoticesAnimator.removeAllListeners()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // With the reference cleared, handleMessage returns at once for any message still queued.
        mCommandHandler?.mFragmentRef = null
    }

    /**
     * For BOTH_SIDES while on FRONT, the side moves to BACK, the preview is removed and the titles
     * are refreshed for the back. Every other case saves and exits, including FRONT_ONLY,
     * BACK_ONLY and an accepted back side.
     */
    override fun onImageAccepted() {
        if (mCurrentScannerParameters.scannerSide == ScannerSide.BOTH_SIDES && mCardSaveFilterStep.mCurrentSide == Side.FRONT) {
            mCardSaveFilterStep.mCurrentSide = Side.BACK

            if (mCardScanPreviewFragment!!.isAdded) {
                val baseActivity = baseActivity
                val ft = childFragmentManager.beginTransaction()
                ft.remove(mCardScanPreviewFragment!!)
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                // Committed through BaseActivity.commitSafely, with the overlap container hidden
                // afterwards so the camera shows again.
                BaseActivity.commitSafely(baseActivity!!, ft, true)
                mContentOverlapRoot.visibility = View.GONE
            }

            updateCardScanner(mCurrentScannerParameters)
        } else {
            saveAndExit(false)
        }
    }

    /**
     * Rejecting only removes the preview so the same side can be shot again; mCurrentSide does not
     * change.
     */
    override fun onImageRejected() {
        if (mCardScanPreviewFragment!!.isAdded) {
            val baseActivity = baseActivity
            val ft = childFragmentManager.beginTransaction()
            ft.remove(mCardScanPreviewFragment!!)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            BaseActivity.commitSafely(baseActivity!!, ft, true)
            mContentOverlapRoot.visibility = View.GONE
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onInsurancePlanSaved(event: StoreContentEvent?) {
        // Reacts only to the insurance-plan store. It asks the view model to load the OCR result
        // for the stored content id and the current person.
        if (event!!.mLoaderId == INSURANCE_PLAN_SAVER_ID) {
            mInsuranceScannerViewModel.loadOcrResult(event.mContentId, ModuleUri.getPersonId(uri))
        }
    }

    /**
     * Caches the plan loaded in onCurrentPersonLoaded for reuse in saveAndExit.
     */
    val mInsurancePlanObserver: Observer<InsurancePlan> = Observer { insurancePlan -> mInsurancePlan = insurancePlan }

    /**
     * Only the scanner index and the collected results are written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX, mLastScannerCompletedIndex)
        outState.putParcelable(KEY_SCANNER_RESULTS, mResults)
    }

    override fun onSavePictureCancelled() {
    }

    override fun onSavePictureDone(scanResult: CardScanResult) {
        // A save finishing after the view is gone is ignored.
        if (view == null) {
            return
        }
        val scanInfo = scanResult.mScanInfo
        // On success the preview gets the scan info, the preview frame rect and the title for the
        // captured side, then replaces the overlap container, which is made visible. On failure
        // the error is reported and a toast is shown. In both cases the shutter comes back and
        // mIsSaving is cleared.
        if (scanResult.mError == null && scanInfo != null) {
            mCardScanPreviewFragment!!.mScanInfo = scanInfo
            mCardScanPreviewFragment!!.mScanImageRect = mCameraHost.mCameraUiParameters.mPreviewFrameRect
            mCardScanPreviewFragment!!.mDescription = if (scanInfo.mSide == Side.FRONT)
                mCurrentScannerParameters.frontTitle
            else
                mCurrentScannerParameters.backTitle

            val baseActivity = baseActivity
            val ft = childFragmentManager.beginTransaction()
            ft.replace(mContentOverlapRoot.id, mCardScanPreviewFragment!!, null)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            BaseActivity.commitSafely(baseActivity!!, ft, true)
            mContentOverlapRoot.visibility = View.VISIBLE
        } else {
            CareDroidBugReport.report("Failed to take a picture", scanResult.mError)
            Toast.makeText(activity, R.string.scan_failed, Toast.LENGTH_LONG).show()
        }
        switchShutterToProgress(false, true)
        mIsSaving.set(false)
    }

    override fun onSavePictureFailed(e: Exception?) {
    }

    override fun onScanSessionCancelConfirmed(): Uri? {
        return null
    }

    override fun onScanSessionCancelContinued() {
    }

    /**
     * Adds a result marked as cancelled, tagged with the current card label. saveAndExit also
     * calls this when discarding after earlier results exist.
     */
    override fun onScanSessionCancelled(): Uri? {
        val cancelledResult = ScannerResult.builder(ScannerType.CARD_SCAN, mCurrentScannerParameters.cardLabel).mScannerEventResult
        cancelledResult.mSessionCancelled = true
        mResults.add(cancelledResult)

        return null
    }

    @Suppress("unused")
    @Subscribe
    fun onStatusChanged(event: StatusEvent) {
        // Setup runs once, on the first ready status while a view exists; later ready statuses
        // skip it. A not-ready status releases the camera instead.
        if (event.mReadyToPreview && !mInitialized) {
            if (ensureView()) {
                mInitialized = true

                val uri = this.uri
                mCardSaveFilterStep = CardSaveFilterStep(uri, mCameraHost, isInsuranceScanMode, this)
                // Only BACK_ONLY starts on the back; every other ScannerSide starts on the front.
                mCardSaveFilterStep.mCurrentSide = if (mCurrentScannerParameters.scannerSide == CardScannerParameters.ScannerSide.BACK_ONLY) Side.BACK else Side.FRONT

                setupCamera(mCameraView)

                mCoachMarksDefaultRect.set(Rect(mCameraHost.mScreenRect))

                mCameraHost.startAutoFocus(mCameraView)

                val cardScannerParameters = mCurrentScannerParameters
                // An empty or "unknown" label opens the card picker. Picking a type sets the
                // label, which can switch isInsuranceScanMode, and then refreshes the scanner.
                if (TextUtils.isEmpty(cardScannerParameters.cardLabel) || "unknown" == cardScannerParameters.cardLabel) {
                    val cardPickerDialogBuilder = ComponentAlertDialogBuilder(requireActivity())
                    cardPickerDialogBuilder.setTitle(R.string.scan_dialog_title)
                            .setItems(mCardsResolver.titles,
                                    DialogInterface.OnClickListener { dialog, which ->
                                            // Find the card type whose title was picked
                                            val pickedTitle = mCardsResolver.titles[which]
                                            // Maps the picked title back to its type. If no title
                                            // matches, the type stays CARD_TYPE_UNKNOWN; if titles
                                            // repeat, the last matching entry in the map wins.
                                            var cardType = CardsResolver.CARD_TYPE_UNKNOWN
                                            for ((type, title) in mCardsResolver.mTitlesMap) {
                                                if (TextUtils.equals(pickedTitle, title)) {
                                                    cardType = type
                                                }
                                            }
                                            mCurrentScannerParameters.cardLabel =
                                                    mCardsResolver.getLabel(cardType)
                                            updateCardScanner(mCurrentScannerParameters)
                                    })
                            .setNegativeButton(R.string.cancel,
                                    DialogInterface.OnClickListener { dialog, which ->
                                            saveAndExit(true)
                                    })
                            .setCancelable(false)
                            .setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event1 ->
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event1.action == KeyEvent.ACTION_UP) {
                                            saveAndExit(true)
                                    }
                                    // Returns false so the key event is not consumed here.
                                    false
                            })
                    mCardPickerDialog = cardPickerDialogBuilder.show()
                } else {
                    updateCardScanner(mCurrentScannerParameters)
                }
            }

            // Shows the shutter button without animation, whether or not setup ran on this status.
            switchShutterToProgress(false, false)
        } else {
            unsetCamera()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Analytics is sent only in insurance mode, with the source defaulting to "Insurance" when
        // the uri has none.
        if (isInsuranceScanMode) {
            val property = Analytics.builder().featureUsed("Insurance scans")
            val sourceValue = ModuleUri.getSource(uri)
            property.customProperty("Source", if (TextUtils.isEmpty(sourceValue)) "Insurance" else sourceValue)
            property.trackEvent()
        }
    }

    /**
     * Has three paths. Without discard, a non-empty session is stored and a result is added; an
     * empty or null session still adds a result with a null session id and no scan ids. With
     * discard and no earlier results, the screen finishes as cancelled. With discard after earlier
     * results, a cancelled result is added and the screen finishes with all results.
     */
    fun saveAndExit(discard: Boolean) {
        val sessionManager = mCameraHost.mScanSessionManager
        // The session is closed before its scan list is read, so the list is final.
        sessionManager.closeSession()

        val scanInfoIds = ArrayList<String>()
        var cardData: CardData? = null
        var scanSessionId: String? = null

        if (!discard) {
            val scanSession = sessionManager.mSession
            if (scanSession != null && scanSession.scanInfoList.size > 0) {
                scanSession.mMetadata = mCurrentScannerParameters.cardLabel
                scanSession.updateInfos()

                var frontTemporaryUpload: String? = null
                var backTemporaryUpload: String? = null

                // If the front and then the back are scanned, both upload ids are set and
                // scanInfoIds lists both ids in session order. A later scan of the same side
                // overwrites the earlier id.
                for (scanInfo in scanSession.scanInfoList) {
                    if (scanInfo is CardScanInfo) {
                        when (scanInfo.mSide) {
                            Side.FRONT -> frontTemporaryUpload = scanInfo.mScanId
                            Side.BACK -> backTemporaryUpload = scanInfo.mScanId
                        }
                    }
                    scanInfoIds.add(scanInfo.mScanId)
                }

                scanSessionId = scanSession.mId
                val personLocalId = ModuleUri.getPersonId(uri)
                val sourceValue = if (isInsuranceScanMode) "Insurance" else "Photo ID"

                if (isInsuranceScanMode) {
                    // Reuses the plan loaded by id if there is one; otherwise it creates a new
                    // plan with the person id and the current UTC time.
                    var insurancePlan = mInsurancePlan
                    if (insurancePlan == null) {
                        insurancePlan = InsurancePlan()
                        insurancePlan.personLocalId = personLocalId
                        insurancePlan.createdAt = getTimeNowUTCStr()
                        insurancePlan.setIsNew(true)
                    }
                    insurancePlan.clientSessionId = scanSessionId
                    insurancePlan.setTypeFromCardLabel(mCurrentScannerParameters.cardLabel)
                    insurancePlan.frontPhotoTemporaryUpload = frontTemporaryUpload
                    insurancePlan.backPhotoTemporaryUpload = backTemporaryUpload
                    // Stored under INSURANCE_PLAN_SAVER_ID so onInsurancePlanSaved can recognise
                    // the resulting StoreContentEvent.
                    Content.get().edit().store(INSURANCE_PLAN_SAVER_ID, InsurancePlan::class.java, insurancePlan)
                } else {
                    val card = IdCard.create()
                    card.mPersonLocalId = personLocalId
                    card.mLabel = scanSession.mMetadata
                    card.mFrontPhotoTemporaryUpload = frontTemporaryUpload
                    card.mBackPhotoTemporaryUpload = backTemporaryUpload
                    card.mClientSessionId = scanSessionId
                    card.mCreatedTimeStamp = System.currentTimeMillis()
                    card.mCreatedAt = getTimeNowUTCStr()
                    card.mCardData = CardData.createNormalizedCardData(null)
                    card.setIsNew(true)
                    // The label comes from the session metadata, which was just set to the current
                    // card label.
                    Content.get().edit().store(CARD_SAVER_ID, IdCard::class.java, card)
                }

                val property = Analytics.builder().itemAdded(sourceValue)
                property.customProperty("Card type", scanSession.mMetadata)
                property.trackEvent()
                // Queues the transfer of the closed session for this person.
                ScanSessionTransferService.enqueueScanSessionTransfer(requireActivity(), scanSessionId, personLocalId)
            }

            val scanResult = ScannerResult.builder(ScannerType.CARD_SCAN, mCurrentScannerParameters.cardLabel).mScannerEventResult
            scanResult.mScanSessionId = scanSessionId
            scanResult.mScanInfoIds = scanInfoIds
            scanResult.mCardData = cardData
            mResults.add(scanResult)


            // Insurance mode does not finish here; it waits for mInsuranceVerifierObserver to
            // receive a plan.
            if (isInsuranceScanMode) {
                mInsuranceScannerViewModel.insurancePlanResultLiveData.observe(mViewLifecycleOwner, mInsuranceVerifierObserver)
            } else {
                mScanCallback.onFinishAsked(mResults)
            }
        } else if (mResults.isEmpty()) {
            // Nothing was scanned, so the screen finishes as cancelled, opening the editor with id
            // 0 only when insurance details are required.
            if (shouldLaunchInsuranceEditor()) {
                mScanCallback.onFinishCancelledAsked(buildInsuranceEditModuleUri(null))
            } else {
                mScanCallback.onFinishCancelledAsked(null)
            }
        } else {
            onScanSessionCancelled()

            if (shouldLaunchInsuranceEditor()) {
                mScanCallback.onFinishActionAsked(buildInsuranceEditModuleUri(null), mResults)
            } else {
                mScanCallback.onFinishAsked(mResults)
            }
        }
    }

    /**
     * The editor opens only in insurance mode when the current parameters require insurance
     * details.
     */
    fun shouldLaunchInsuranceEditor(): Boolean = isInsuranceScanMode && mCurrentScannerParameters.requireInsuranceDetails

    /**
     * Examples: insurance on the front with requireInsuranceScan false shows the button; insurance
     * on the back always shows it; a non-insurance card never shows it.
     */
    fun showSkipButton(): Boolean {
        val isInsuredCardScanMode = isInsuranceScanMode
        val isCurrentFrontSide = mCardSaveFilterStep.mCurrentSide == Side.FRONT
        val isCurrentBackSide = mCardSaveFilterStep.mCurrentSide == Side.BACK
        val requiresInsuranceScan = mCurrentScannerParameters.requireInsuranceScan

        return (isInsuredCardScanMode && (isCurrentFrontSide && !requiresInsuranceScan || isCurrentBackSide))
    }

    /**
     * Cross-fades the shutter button and its progress bar. The duration is half the short
     * animation time, for example 100 ms for 200, or 0 ms without animation. At the end the now
     * visible view is brought to the front of mShutterRoot.
     */
    fun switchShutterToProgress(switchToProgress: Boolean, animate: Boolean) {
        val shutterTransitionAnimator = AnimatorSet()
        shutterTransitionAnimator.playTogether(
                ObjectAnimator.ofFloat(mShutterBton, View.ALPHA,
                        *floatArrayOf(if (switchToProgress) 1f else 0f,
                        if (switchToProgress) 0f else 1f)),
                ObjectAnimator.ofFloat(mShutterBtonProgress, View.ALPHA,
                        *floatArrayOf(if (switchToProgress) 0f else 1f,
                        if (switchToProgress) 1f else 0f)))
        shutterTransitionAnimator.duration = if (animate) (ViewUtils.getShortAnimTime(activity) / 2).toLong() else 0L
        shutterTransitionAnimator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                if (ensureView()) {
                    if (switchToProgress) {
                        mShutterRoot.bringChildToFront(mShutterBtonProgress)
                    } else {
                        mShutterRoot.bringChildToFront(mShutterBton)
                    }
                }
            }
        })
        shutterTransitionAnimator.start()
    }

    /**
     * The title uses the explicit front or back title when set; otherwise it formats a resource
     * with the resolved card title. The notice popup runs only on the front and only when
     * noticeText is non-empty.
     */
    fun updateCardScanner(scannerParams: CardScannerParameters) {
        val context = requireContext()
        mCardTitle.text = if (mCardSaveFilterStep.mCurrentSide == Side.FRONT)
            if (!TextUtils.isEmpty(scannerParams.frontTitle)) scannerParams.frontTitle else context.getString(R.string.scan_card_front_title_part, CardsResolver(context).getTitle(scannerParams.cardLabel))
        else
            if (!TextUtils.isEmpty(scannerParams.backTitle)) scannerParams.backTitle else context.getString(R.string.scan_card_back_title_part, CardsResolver(context).getTitle(scannerParams.cardLabel))
        // The skip button text depends on the side, and its visibility comes from showSkipButton.
        mSkipButton.setText(if (mCardSaveFilterStep.mCurrentSide == Side.FRONT) R.string.scan_type_instead else R.string.scan_skip)
        mSkipButton.visibility = if (showSkipButton()) View.VISIBLE else View.INVISIBLE
        // The title is left-aligned when the skip button is visible and centered otherwise.
        mCardTitle.gravity = if (showSkipButton()) Gravity.LEFT or Gravity.CENTER_VERTICAL else Gravity.CENTER
        if (mCardSaveFilterStep.mCurrentSide == Side.FRONT && !TextUtils.isEmpty(scannerParams.noticeText)) {
            mNoticePopup.text = scannerParams.noticeText
            mNoticesAnimator.start()
        }

        mIDCardScanViewFinder.setDisplayFps(false)


        mShutterBton.visibility = View.VISIBLE
        mBottomInstructionText.visibility = View.VISIBLE

        // Puts the view finder in card mode rather than barcode mode, with the FPS display off.
        mIDCardScanViewFinder.setBarcodeMode(false)

        mCardTitleRoot.setBackgroundColor(Color.TRANSPARENT)
    }
}
