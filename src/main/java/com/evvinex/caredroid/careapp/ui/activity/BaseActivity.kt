/*
 * Serves as the base for activities that host modules: it inflates a themed layout, keeps module
 * fragments in a view pane, an optional details pane and a bottom sheet, and routes module URIs to
 * them. A URI enters onModuleActionAsked, which may first resolve a ci_uri through
 * ResolveCiUriTask, then reaches onModuleActionAskedInternal. That method, driven by the URI's
 * actions and parameters, opens or closes the bottom sheet, requests permissions, loads modules
 * inline or in ModalActivity, or starts capture, speech, photo, picker and external activities.
 * Their results come back through onActivityResult or the bottom sheet callback into
 * onModuleResultAsked, which posts them into onModuleActionAsked again. mPendingRequests, the
 * permission flags and the sub-module flag survive recreation through the saved instance state.
 * The lifecycle flags steer commitSafely, and the lifecycle methods notify registered listeners.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityOptions
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentTransaction
import androidx.transition.closeKeyboardWithDelay
import androidx.transition.getRationaleType
import androidx.transition.getRequestCode
import androidx.transition.isPresent
import androidx.transition.isSpeechRecognitionSupported
import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.androidx.widget.BottomSheetBehavior
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.controller.PlayStoreReviewsController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.events.ui.SpeechEvent
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver
import com.evvinex.caredroid.careapp.service.UnauthenticationService
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionRationaleDialogFragment
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionUtil
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleHostFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.behavior.ContainerBottomSheetBehavior
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.utils.ParcelableSparseArray
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask
import com.evvinex.caredroid.session.SessionChangeCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtilLight
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_SETTLING
import com.walmart.caredroid.R
import java.util.ArrayList

abstract class BaseActivity : AppCompatActivity(), SessionChangeCallback, ModuleCallback, PermissionRationaleDialogFragment.Listener {

    /**
     * Main-thread handler that onModuleResultAsked uses to run a result later, after the current
     * callback has returned, instead of inside it.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Listeners are called in list order from onCreate, onStart, onStop, onDestroy,
     * onSaveInstanceState and onActivityResult. A listener added after onCreate has run never
     * receives onActivityCreated.
     */
    @JvmField val mListeners = ArrayList<LifeCycleListener>()

    /**
     * Maps a request code to the URI whose launch or permission request is in flight.
     * launchIfPossible refuses a second launch under a code that is already present.
     * onActivityResult and onRequestPermissionsResult remove the entry. The map is written to the
     * saved state and read back in onCreate.
     */
    var mPendingRequests = ParcelableSparseArray<Uri>()

    /**
     * URI of the action waiting on a permission result. onRequestPermissionsResult reads its
     * request_code, retryable and rationale values. launchCapture resets it to Uri.EMPTY once
     * capture starts. onCreate restores it with a non-null assertion, so it must never be saved as
     * null.
     */
    var mPendingDetailsUri: Uri = Uri.EMPTY

    /**
     * Host of the main pane, found or created in attachHostFragments; back presses and
     * syncModuleHostVisibility consult it.
     */
    var mModuleHostViewFragment: ModuleHostFragment? = null

    /**
     * Host of the details pane; stays null when the layout has no content_host_details view.
     */
    var mModuleHostDetailsFragment: ModuleHostFragment? = null

    /**
     * Host of the bottom sheet module, set by the first open_bottom_sheet action and reused after
     * that.
     */
    var mBottomSheetFragment: ModuleHostFragment? = null

    /**
     * Set just before launchActionWithPermissionCheck asks for a permission and cleared by any
     * permission result. While it is true, further requests from that method and from the
     * prompt_when 2 branch are skipped.
     */
    var mAwaitingPermission = false

    /**
     * True while a rationale dialog is up. It is set in showRationaleDialog and cleared by the
     * accept and deny callbacks. While it is set, showRationaleDialog shows nothing, so at most
     * one dialog is on screen.
     */
    var mShowedPermissionRationale = false

    /**
     * Set by the branches that hand control to a child flow: modal, scan, speech, photo, picker
     * and external activity. While it is set, neither onModuleEndAsked overload finishes the
     * activity. The add/edit branch clears it on cancel, sync or error.
     */
    var mSubModuleActive = false

    /**
     * Keeps onSessionInvalidated from launching the excluded_user error alert more than once. It
     * is saved with the instance state, so recreation does not launch the alert again.
     */
    var mShowingErrorAlert = false

    /**
     * Builder of a picker start that is waiting on a permission. The request code 10 result uses
     * it to start the picker again. Every permission result clears it, whatever the code.
     */
    var mResourcePickerBuilder: ResourcePicker.Builder? = null

    /**
     * Obtained in onCreate from the saved state, before super.onCreate runs.
     */
    var mResourcePicker: ResourcePicker? = null

    /**
     * Set by the dismiss listener of the Play services error dialog, so that the next onResume
     * runs checkPlayServices again.
     */
    var mNeedToCheckPlayServices: Boolean = false

    /**
     * Set after super.onStop and cleared in onStart. While it is true, commitSafely drops
     * transactions.
     */
    var mIsStopped = false

    /**
     * True from onPause until the start of onResume; commitSafely and signout branch on it.
     */
    var mIsPaused = false

    /**
     * Set in onSaveInstanceState and cleared only in onRestoreInstanceState. While it is true,
     * commitSafely uses the variants that allow state loss.
     */
    var mIsSavedInstance = false

    /**
     * onBackPressed finishes and clears it first, without counting that as handling the press.
     */
    var mActionMode: ActionMode? = null

    /**
     * Request token of a share sheet started through the startActivity action. onActivityResult
     * consumes it under request code 11100 and posts a cancellation event when the user backed
     * out.
     */
    var mShareRequestCode: String? = null

    /**
     * Bound by ButterKnife and null when the layout has no such id; onSetupTheme skips status bar
     * coloring without it.
     */
    @BindView(R.id.coordinator)
    @JvmField
    var mCoordinatorLayout: CoordinatorLayout? = null

    /**
     * Optional container of the bottom sheet. onCreate sizes it to the full display height. Its
     * tag holds the result URI that the collapse callback will dispatch.
     */
    @BindView(R.id.bottom_sheet_container)
    @JvmField
    var mBottomSheetContainer: ViewGroup? = null

    /**
     * Taken from the container's CoordinatorLayout params in onPostCreate, so it is still null
     * during onCreate.
     */
    var mBottomSheetBehavior: ContainerBottomSheetBehavior<*>? = null

    /**
     * Dim color copied into mDimForeground in onCreate; applyDimForeground then only changes its
     * alpha.
     */
    @BindColor(R.color.dim_foreground_behind)
    @JvmField
    var mMaxDimColor: Int = 0

    /**
     * Pane of the main module host; syncModuleHostVisibility hides it while that host holds no
     * URI.
     */
    @BindView(R.id.content_host_view)
    @JvmField
    var mContentView: FrameLayout? = null

    /**
     * Optional details pane. Its presence decides whether attachHostFragments creates a details
     * host at all.
     */
    @BindView(R.id.content_host_details)
    @JvmField
    var mContentDetails: FrameLayout? = null

    /**
     * Divider shown only while both panes are visible.
     */
    @BindView(R.id.content_divider)
    @JvmField
    var mContentDivider: View? = null

    /**
     * Single invalid-client dialog. Any existing one is dismissed before a new one is built, and
     * onDestroy dismisses it.
     */
    var mInvalidClientDialog: AlertDialog? = null

    var mProgressDialog: ProgressDialog? = null

    /**
     * Non-null while a ci_uri resolution runs. A ci_uri action arriving meanwhile is dropped, and
     * both task callbacks clear the field first.
     */
    var mResolveCiUriTask: ResolveCiUriTask? = null

    /**
     * Navigation URI from the EXTRA_NAVIGATION_URI extra. It is Uri.EMPTY only when there is no
     * intent; an intent without the extra yields null, because getParcelableExtra returns null for
     * a missing key.
     */
    open val uri: Uri?
        get() {
            return if (intent != null) intent.getParcelableExtra<Uri>(EXTRA_NAVIGATION_URI) else Uri.EMPTY
        }

    // bottom sheet state 3: expanded, 2: settling
    open val isBottomSheetExpanded: Boolean
        get() = mBottomSheetBehavior != null
                && (mBottomSheetBehavior!!.state == STATE_EXPANDED
                 || mBottomSheetBehavior!!.state == STATE_SETTLING)

    /**
     * One drawable is set as the foreground of both panes, so a single alpha change dims both at
     * once.
     */
    var mDimForeground = ColorDrawable()

    /**
     * Both invalid-client dialog paths post their dialog through this main-looper handler, so the
     * dialog is built after the calling method has returned.
     */
    val mInvalidClientHandler = Handler(Looper.getMainLooper())

    /**
     * Connects the bottom sheet to the module flow: collapse delivers a stored result, and sliding
     * dims the content.
     */
    val mBottomSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // bottom sheet state 4: collapsed
            if (newState == STATE_COLLAPSED) {
                // Undoes the status bar forcing applied when the sheet was opened.
                forceStatusBarBackgroundVisibility(false)
                // The tag is written by onBottomSheetModuleCloseActionAsked. The safe cast yields
                // null when no Uri was stored, and then nothing is dispatched.
                val result = mBottomSheetContainer?.tag as? Uri
                if (result != null) {
                    // Goes through the posted result path. An Uri.EMPTY tag, as set by back
                    // presses, is ignored there.
                    onModuleResultAsked(result)
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Material reports the offset from 0 when collapsed to 1 when expanded, and below 0
            // when the sheet is under its collapsed position; the clamp in applyDimForeground
            // absorbs the negative values.
            applyDimForeground(slideOffset)
        }
    }

    /**
     * Subclasses override it to inflate another layout. Every ButterKnife view in it is optional,
     * but a bottom sheet container must sit in a CoordinatorLayout.
     */
    open val layoutId: Int
        get() = R.layout.activity_module

    /**
     * Applies the dim foreground on the content views, proportional to the given offset clamped to [0, 1].
     */
    private fun applyDimForeground(slideOffset: Float) {
        // Works in double so that the clamp and the scale to the 0..255 alpha range are done
        // together below.
        var offset = slideOffset.toDouble()
        if (offset < 0.0) {
            offset = 0.0
        } else if (offset > 1.0) {
            offset = 1.0
        }
        // Worked example: an offset of 0.5 gives 127.5, truncated to alpha 127. An offset of 1.3
        // is clamped to 1.0 and gives 255, and any negative offset gives 0.
        mDimForeground.alpha = (offset * 255.0).toInt()
        // Safe calls let layouts without one of the panes still dim whichever pane they have.
        mContentView?.foreground = mDimForeground
        mContentDetails?.foreground = mDimForeground
    }

    override fun setContentView(layoutResID: Int) {
        // Every setContentView(int), including the one in onCreate, inflates through
        // CareDroidTheme with no parent instead of the default inflater.
        val view = CareDroidTheme.from(this).inflate(layoutResID, null)
        super.setContentView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Taken before super.onCreate, which is where the fragment framework recreates saved
        // fragments.
        mResourcePicker = ResourcePicker.getInstance(this, savedInstanceState)

        // Restored before super.onCreate so the generator state is in place when saved fragments
        // are recreated; it pairs with saveState in onSaveInstanceState.
        ViewIdGenerator.restoreState(savedInstanceState)

        super.onCreate(savedInstanceState)

        // retrieve the URI and try to set the theme from it.
        try {
            // The theme has to be set before setContentView inflates views, so the module for the
            // navigation URI is looked up here.
            val uri = uri
            val moduleHelper = ModulesProvider.getInstance().get(uri)
            // An unknown URI gives null, and the assertion throws into the outer catch, which
            // falls back to the default theme.
            CareDroidTheme.getInstance().mOveriddenTheme = moduleHelper!!.theme
            setTheme(moduleHelper.theme.mThemeId)

            /**
             * Orientation can be changed from the uri.
             */
            try {
                // A URI without a usable orientation throws, and that is ignored so the module
                // theme chosen above still applies.
                val orientation = ModuleUri.getOrientation(uri)
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    // SCREEN_ORIENTATION_UNSPECIFIED leaves the manifest orientation in place.
                    requestedOrientation = orientation
                }
            } catch (iae: Exception) {
                // ignore the exception
            }
        } catch (iae: Exception) {
            // Used when the URI is null, has no module, or anything above throws.
            setTheme(R.style.Theme_CZ_Dynamic_Default)
        }

        // Inflates the layout and binds views; views the layout lacks stay null.
        setContentView(layoutId)
        ButterKnife.bind(this)

        // Registers for session changes; onDestroy removes this registration.
        SessionController.getInstance().mSessionCallbacks.add(this)

        for (listener in mListeners) {
            listener.onActivityCreated(this)
        }
        // Runs on every creation and may finish the activity when Play services are missing and
        // the problem cannot be resolved.
        checkPlayServices()

        // Reads back the keys written in onSaveInstanceState. A fresh start resets only the flags
        // and the picker builder; the request map and the details URI keep their initial values.
        if (savedInstanceState != null) {
            mPendingRequests = savedInstanceState.getParcelable<Parcelable>(KEY_PENDING_REQUESTS) as ParcelableSparseArray<Uri>
            mResourcePickerBuilder = savedInstanceState.getParcelable(KEY_PICKER_BUILDER)
            mPendingDetailsUri = savedInstanceState.getParcelable(KEY_PENDING_DETAILS_URI)!!
            mAwaitingPermission = savedInstanceState.getBoolean(KEY_AWAITING_PERMISSION)
            mShowedPermissionRationale = savedInstanceState.getBoolean(KEY_SHOWED_PERMISSION_RATIONALE)
            mSubModuleActive = savedInstanceState.getBoolean(KEY_SUB_MODULE_ACTIVE)
            mShowingErrorAlert = savedInstanceState.getBoolean(KEY_SHOWING_ERROR_ALERT)
        } else {
            mResourcePickerBuilder = null
            mAwaitingPermission = false
            mShowedPermissionRationale = false
            mSubModuleActive = false
            mShowingErrorAlert = false
        }

        if (mBottomSheetContainer != null) {
            // Sizes the sheet to the screen height so an expanded sheet covers the content, and
            // sets the dim color that the slide offset later scales.
            mBottomSheetContainer!!.layoutParams.height = resources.displayMetrics.heightPixels
            mDimForeground.color = mMaxDimColor
        }
    }

    @CallSuper
    override fun onStart() {
        // Analytics and ApplicationController are told of the start before super.onStart; onStop
        // calls them in the same order.
        Analytics.getInstance().onActivityStart()
        ApplicationController.getInstance().onActivityStart(this)
        super.onStart()
        mIsStopped = false
        for (listener in mListeners) {
            listener.onActivityStarted(this)
        }
        // The bus receives events only between onStart and onStop.
        EventProvider.BUS.register(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val controller = SessionController.getInstance()
        // Shown only when the session is invalid without having changed. Because the dialog cannot
        // be cancelled, its button is the only way out: it opens link_market_base_app_uri
        // formatted with the package name and finishes the activity.
        if (!controller.isSessionChanged && controller.isSessionInvalid) {
            mInvalidClientHandler.post {
                if (mInvalidClientDialog != null) {
                    mInvalidClientDialog!!.dismiss()
                    mInvalidClientDialog = null
                }

                mInvalidClientDialog = ComponentAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setTitle(R.string.client_invalid_confirmation_title)
                        .setMessage(R.string.client_invalid_confirmation_message)
                        .setPositiveButton(R.string.client_invalid_confirmation_ok_button) { _, _ ->
                            val appListingPage = Uri.parse(getString(R.string.link_market_base_app_uri, packageName))
                            startActivity(Intent(Intent.ACTION_VIEW, appListingPage))
                            finish()
                        }
                        .show()
            }
        }

        try {
            // Themes the bars once the views exist. An unknown module throws on the assertion, and
            // the catch applies the default theme instead.
            onSetupTheme(ModulesProvider.getInstance().get(uri)!!.theme)
        } catch (e: Exception) {
            onSetupTheme(CareDroidTheme.getInstance().getDefaultTheme())
        }

        // The layout must put the bottom sheet container directly in a CoordinatorLayout with a
        // ContainerBottomSheetBehavior; either mismatch throws during onPostCreate.
        if (mBottomSheetContainer != null) {
            val layoutParams = mBottomSheetContainer!!.layoutParams
            if (layoutParams !is CoordinatorLayout.LayoutParams) {
                throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            }
            val behavior = layoutParams.behavior
            if (behavior !is ContainerBottomSheetBehavior) {
                throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")
            }
            mBottomSheetBehavior = behavior
            // A peek height of 0 hides a collapsed sheet completely.
            mBottomSheetBehavior!!.setPeekHeight(0)
            // From here on, state changes drive result delivery and slides drive the dim.
            mBottomSheetBehavior!!.setBottomSheetCallback(mBottomSheetCallback)
        }
    }

    /**
     * Called once from onPostCreate. Without a coordinator layout it changes nothing; subclasses
     * may override it to theme more views.
     */
    open fun onSetupTheme(theme: CareDroidTheme.Theme) {
        if (mCoordinatorLayout != null) {
            UiUtils.applyLightSystemUiBar(this)
            mCoordinatorLayout!!.setStatusBarBackgroundColor(theme.mStatusBarColor)
        }
    }

    /**
     * Last chance for subclasses to consume a back press before the dispatcher's default handling.
     * Return true to consume it.
     */
    open fun onInterceptBackPress(): Boolean {
        return false
    }

    /**
     * Receives the end-click coordinates that a ModalActivity result carries back; it does nothing
     * by default.
     */
    open fun onModuleEndAsked(x: Float, y: Float) {}

    @CallSuper
    open fun onModuleEndAsked() {
        if (!mSubModuleActive) {
            finish()
        }
    }

    @CallSuper
    open fun attachHostFragments() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        var tag = ModuleHostFragment.TAG + ".view"
        mModuleHostViewFragment = fragmentManager.findFragmentByTag(tag) as ModuleHostFragment?
        if (mModuleHostViewFragment == null) {
            mModuleHostViewFragment = ModuleHostFragment()
            transaction.replace(R.id.content_host_view, mModuleHostViewFragment!!, tag)
        }
        // The callback is set on reused fragments as well, since a recreated activity is a new
        // instance.
        mModuleHostViewFragment!!.setCallback(this)

        if (mContentDetails != null) {
            // The details host exists only when the layout has the details pane.
            tag = ModuleHostFragment.TAG + ".details"
            mModuleHostDetailsFragment = fragmentManager.findFragmentByTag(tag) as ModuleHostFragment?
            if (mModuleHostDetailsFragment == null) {
                mModuleHostDetailsFragment = ModuleHostFragment()
                transaction.replace(R.id.content_host_details, mModuleHostDetailsFragment!!, tag)
            }
            mModuleHostDetailsFragment!!.setCallback(this)
        }
        // Commits immediately so both hosts are attached before the visibility sync below reads
        // their URIs. While the activity is stopped nothing is committed.
        commitSafely(this, transaction, true)

        syncModuleHostVisibility()
    }

    override fun onResume() {
        // Cleared before super.onResume, so commits made while resuming use the regular commit
        // path.
        mIsPaused = false
        // Kotlin's && binds tighter than ||. The activity stays when its URI is present and does
        // not demand a session, or when the session is active, valid, not stuck on a failed
        // database upgrade and free of account mismatches; anything else goes back to the landing
        // screen.
        super.onResume()
        // get the Uri from the intent.
        val uri = uri
        // if the URI request an authentication session and the session is invalid
        // or the session is not active
        // or the session is legal but requires to upgrade the database
        // or the session accounts mismatch.
        if (uri.isPresent() && !ModuleUri.shouldEnsureSession(uri)
                || SessionController.getInstance().isSessionActive()
                        && !SessionController.getInstance().isSessionInvalid
                        && !SessionController.getInstance().isDatabaseUpgradeFailure
                        && !SessionController.getInstance().hasMismatchAccounts(this)) {
            // all is good.

        } else {
            // something is getting wrong. The user must be taken back to the connection.
            onSessionInvalid()
        }

        // onPause cleared the shared overridden theme, so the resumed activity sets its own module
        // theme again.
        val moduleHelper = ModulesProvider.getInstance().get(this.uri)
        if (moduleHelper != null) {
            CareDroidTheme.getInstance().mOveriddenTheme = moduleHelper.theme
        }
        // Re-checks after the user dismissed the Play services error dialog.
        if (mNeedToCheckPlayServices) {
            checkPlayServices()
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. The flag is reset first, so a re-check is
     * scheduled again only by a new dialog dismissal.
     */
    fun checkPlayServices(): Boolean {
        PlatformUtils.isGooglePlayServicesEnabled()

        mNeedToCheckPlayServices = false
        val gpGoogleApiAvailability = GoogleApiAvailability.getInstance()
        val googlePlayServicesCheck = gpGoogleApiAvailability.isGooglePlayServicesAvailable(applicationContext)

        if (googlePlayServicesCheck == ConnectionResult.SUCCESS) {
            return true
        } else {
            Log.d(TAG, "isGooglePlayServicesAvailable = $googlePlayServicesCheck")
        }

        // Whether the user can resolve the error; it is reported in the analytics event below.
        val reported = GooglePlayServicesUtilLight.isUserRecoverableError(googlePlayServicesCheck)

        // Every failed check sends a debug analytics event with the error string and whether the
        // error can be recovered.
        val property: AnalyticsProperty = Analytics.builder().debug()
        property.customProperty("Name", "Google play services resolution")
        property.customProperty("Result", GooglePlayServicesUtilLight.getErrorString(googlePlayServicesCheck))
        property.customProperty("Recoverable Error", reported)
        property.trackEvent()

        if (GooglePlayServicesUtilLight.isUserRecoverableError(googlePlayServicesCheck)) {
            // Recoverable errors get the library's error dialog with request code 9000. It cannot
            // be cancelled, and its dismissal schedules another check in onResume.
            val errorDialog = gpGoogleApiAvailability.getErrorDialog(this, googlePlayServicesCheck, 9000)!!
            errorDialog.setCancelable(false)
            errorDialog.setOnDismissListener { mNeedToCheckPlayServices = true }
            errorDialog.show()
        } else {
            // For errors that cannot be recovered, a bug report is filed and the activity
            // finishes; both failure paths return false.
            CareDroidBugReport.report(RuntimeException(
                    "Non recoverable google play services error. Result code: " + googlePlayServicesCheck))
            finish()
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set before super, so commits made from here until onRestoreInstanceState allow state
        // loss.
        mIsSavedInstance = true
        super.onSaveInstanceState(outState)

        // Listeners write first. BaseActivity's own keys are written after them and therefore win
        // on any key clash.
        for (listener in mListeners) {
            listener.onActivitySavedInstance(outState)
        }

        // Each value here is read back in onCreate under the same key.
        outState.putParcelable(KEY_PENDING_REQUESTS, mPendingRequests)
        outState.putParcelable(KEY_PICKER_BUILDER, mResourcePickerBuilder)
        outState.putParcelable(KEY_PENDING_DETAILS_URI, mPendingDetailsUri)
        outState.putBoolean(KEY_AWAITING_PERMISSION, mAwaitingPermission)
        outState.putBoolean(KEY_SHOWED_PERMISSION_RATIONALE, mShowedPermissionRationale)
        outState.putBoolean(KEY_SUB_MODULE_ACTIVE, mSubModuleActive)
        outState.putBoolean(KEY_SHOWING_ERROR_ALERT, mShowingErrorAlert)

        // Pairs with the restoreState call at the start of onCreate.
        ViewIdGenerator.saveState(outState)
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        // The overridden theme is a shared value, so each activity clears it on pause and sets it
        // again in onResume.
        CareDroidTheme.getInstance().mOveriddenTheme = null
        mIsPaused = true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Clears the saved flag so normal commits are used again.
        mIsSavedInstance = false
        super.onRestoreInstanceState(savedInstanceState)
    }

    @CallSuper
    override fun onStop() {
        // Mirrors onStart. After mIsStopped is set, commitSafely drops transactions, and the bus
        // stops delivering events to this activity.
        Analytics.getInstance().onActivityStop()
        ApplicationController.getInstance().onActivityStop(this)
        super.onStop()
        mIsStopped = true
        for (listener in mListeners) {
            listener.onActivityStopped(this)
        }
        EventProvider.BUS.unregister(this)
    }

    @CallSuper
    override fun onDestroy() {
        // Clears the callbacks set on the three host fragments and dismisses the invalid-client
        // dialog before the listeners hear of the destruction.
        super.onDestroy()
        if (mModuleHostViewFragment != null) {
            mModuleHostViewFragment!!.setCallback(null)
        }
        if (mModuleHostDetailsFragment != null) {
            mModuleHostDetailsFragment!!.setCallback(null)
        }
        if (mBottomSheetFragment != null) {
            mBottomSheetFragment!!.setCallback(null)
        }
        if (mInvalidClientDialog != null) {
            mInvalidClientDialog!!.dismiss()
            mInvalidClientDialog = null
        }
        for (listener in mListeners) {
            listener.onActivityDestroyed(this)
        }
        // Ends the session registration made in onCreate; analytics is flushed last.
        SessionController.getInstance().mSessionCallbacks.remove(this)
        // after being destroyed, send analytics.
        Analytics.getInstance().flush()
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Removing the code frees it, so launchIfPossible accepts a new launch under it.
        super.onActivityResult(requestCode, resultCode, data)
        val callback = mPendingRequests.get(requestCode)
        mPendingRequests.remove(requestCode)

        this.closeKeyboardWithDelay()

        // Every listener sees every result, before the per-code handling below.
        for (listener in mListeners) {
            listener.onActivityResult(requestCode, resultCode, data)
        }

        // 11100 is the code used by the startActivity action. Only a share started with a token
        // gets a cancellation event, and the token is cleared whatever the result code.
        if (requestCode == 11100 && !TextUtils.isEmpty(mShareRequestCode)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                EventProvider.BUS.post(SharesheetReceiver.Event.CancelledShare(mShareRequestCode!!))
            }
            mShareRequestCode = null
        }

        // for a module request, the result must be re-triggered by sub activity.
        if (requestCode == ModalActivity.MODULE_REQUEST_ID) {
            val result = if (data != null && data.data != null) data.data!! else Uri.EMPTY
            onModuleResultAsked(result)
            if (data != null) {
                val endClickData = data.getParcelableExtra<ModuleRequestEndClickData>(ModalActivity.MODULE_REQUEST_END_CLICK_DATA)
                if (endClickData != null) {
                    onModuleEndAsked(endClickData.x, endClickData.y)
                }
            }
        }

        // Scanner results found in the result bundle are posted on the bus before the result URI
        // is forwarded. The assertion is backed by the hasExtra check.
        if (requestCode == BaseCaptureActivity.CAPTURE_REQUEST_ID) {
            if (data != null && data.hasExtra(EXTRA_ACTIVITY_RESULT_BUNDLE)) {
                val moduleBundleData = data.getBundleExtra(EXTRA_ACTIVITY_RESULT_BUNDLE)
                if (moduleBundleData!!.containsKey(BaseCaptureActivity.EXTRA_SCANNER_RESULTS)) {
                    val scannerResults = moduleBundleData.getParcelable<ScannerEvent.ScannerResults>(BaseCaptureActivity.EXTRA_SCANNER_RESULTS)
                    EventProvider.BUS.post(ScannerEvent.create(scannerResults))
                }
            }

            val result = if (data != null && data.data != null) data.data!! else Uri.EMPTY
            onModuleResultAsked(result)
        }

        // Speech results use request code 11000 from the speech_recognition action. Only a
        // RESULT_OK result with at least one entry posts a SpeechEvent, carrying the first
        // recognized text.
        if (requestCode == 11000 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (results != null && results.size > 0) {
                    val spokenText = results[0]
                    EventProvider.BUS.post(SpeechEvent.spokenText(spokenText))
                }
            }
        }
    }

    /**
     * Asks, in order: the bottom sheet module, the details host, the view host, then
     * onInterceptBackPress. Each step runs only when none before it handled the press, and the
     * dispatcher gets it last.
     */
    override fun onBackPressed() {
        var handled = false

        if (mActionMode != null) {
            mActionMode!!.finish()
            mActionMode = null
        }

        if (mBottomSheetFragment != null) {
            // The bottom sheet module may consume the press itself, for example to navigate within
            // the sheet.
            handled = mBottomSheetFragment!!.onPropagateBackButtonPressed()
            if (!handled) {
                // Otherwise the sheet is asked to collapse with Uri.EMPTY, so no result follows.
                // The press counts as handled only if the sheet was expanded or settling, so with
                // a collapsed sheet the press falls through to the panes.
                handled = isBottomSheetExpanded
                onBottomSheetModuleCloseActionAsked(Uri.EMPTY)
            }
        }
        if (!handled && mModuleHostDetailsFragment != null) {
            handled = mModuleHostDetailsFragment!!.onPropagateBackButtonPressed()
        }

        if (!handled && mModuleHostViewFragment != null) {
            handled = mModuleHostViewFragment!!.onPropagateBackButtonPressed()
        }

        if (!handled) {
            handled = onInterceptBackPress()
        }

        if (!handled) {
            this.onBackPressedDispatcher.onBackPressed()
        }
    }

    @CallSuper
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Whatever the outcome, the awaiting flag is cleared so a later
        // launchActionWithPermissionCheck can ask again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        mAwaitingPermission = false
        // Granted only when the result array is non-empty and every entry is granted. For example,
        // [GRANTED, DENIED] gives false, and an empty array from an interrupted request also
        // counts as denied.
        var permissionGranted = !grantResults.isEmpty()
        for (i in grantResults) {
            permissionGranted = permissionGranted and if (i == PackageManager.PERMISSION_GRANTED) true else false
        }


        if (permissionGranted) {
            mPendingRequests.remove(requestCode)
        } else {
            // After a denial that the user may still reverse, a rationale is offered. Its type
            // comes from the pending URI only when that URI has retryable=true and is not the
            // Uri.EMPTY instance; otherwise the type is 0, and showRationaleDialog shows nothing
            // for 0.
            if (PermissionUtil.allPermissionsPermanentlyDenied(this, *permissions)) {
                mPendingRequests.remove(requestCode)
            } else {
                mPendingRequests.remove(requestCode)
                val isRetry = java.lang.Boolean.valueOf(mPendingDetailsUri.getQueryParameter("retryable"))
                val requestCodeInterface: Int
                if (isRetry && mPendingDetailsUri !== Uri.EMPTY) {
                    requestCodeInterface = getRationaleType(mPendingDetailsUri)
                } else {
                    requestCodeInterface = 0
                }
                showRationaleDialog(requestCodeInterface, mPendingDetailsUri)
            }
        }

        // The pending URI's request_code must be numeric, or toInt throws. When it matches this
        // result, a denied single CAMERA request asks for a rationale, using type 5 if the user
        // denied it permanently. A second dialog is suppressed if the branch above already showed
        // one. A granted capture request goes on to launchCapture.
        val requestCodeString = ModuleUri.getParameter(mPendingDetailsUri, "request_code")
        if (requestCodeString != null && requestCode == requestCodeString.toInt()) {
            if (!permissionGranted) {
                if (permissions.size == 1 && TextUtils.equals(permissions[0], Manifest.permission.CAMERA)) {
                    var rationaleType: Int
                    if (PermissionUtil.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
                        rationaleType = 5
                    } else {
                        rationaleType = getRationaleType(mPendingDetailsUri)
                    }
                    showRationaleDialog(rationaleType, mPendingDetailsUri)
                }
                return
            }
            if (requestCode == BaseCaptureActivity.CAPTURE_REQUEST_ID) {
                launchCapture(mPendingDetailsUri)
                return
            }
        }

        val pickerBuilder = mResourcePickerBuilder
        // Request code 10 belongs to a picker start that waited on this permission. When granted,
        // the kept builder starts the picker again; when denied, the user gets a toast.
        if (pickerBuilder != null && requestCode == 10) {
            if (permissionGranted) {
                // permission granted when trying to use the picker from camera. Launch it.
                mResourcePicker!!.start(pickerBuilder, false)
            } else {
                // Permission denied. Send a toast
                CareDroidToast.showText(this, R.string.permission_denied, CareDroidToast.Style.ALERT)

            }
        }
        // The builder is dropped after any permission result, whatever the code.
        mResourcePickerBuilder = null

        mPendingRequests.remove(requestCode)
    }

    /**
     * Entry point for module URIs coming from host fragments and from posted results. It handles
     * notification analytics, result-only URIs, sheet collapse before a view, unload and ci_uri
     * resolution, and hands every other URI to onModuleActionAskedInternal.
     */
    override fun onModuleActionAsked(uri: Uri) {
        var actions = ModuleUri.getActions(uri)
        var parameters = ModuleUri.getActionParameters(uri)
        if (parameters != null && parameters.contains("showNotification")) {
            Analytics.getInstance().showNotification(this)
        }
        if (actions == null || actions.isEmpty()) {
            //action is not present in the uri, only a module result may be forwarded.
            val resultUri = ModuleUri.getModuleResultUri(uri)
            if (resultUri != null && resultUri !== Uri.EMPTY) {
                onModuleResultAsked(resultUri)
            }
            return
        }

        // A new view collapses an open sheet first, with Uri.EMPTY so the collapse delivers no
        // result.
        if (actions.contains("view") && isBottomSheetExpanded) {
            onBottomSheetModuleCloseActionAsked(Uri.EMPTY)
        }

        // performs an unload when an unload action is requested
        if (parameters != null && parameters.contains("unload")) {
            // The unload parameter clears the details pane, and nothing else in the URI runs.
            unloadInline(mModuleHostDetailsFragment)
            return
        }

        if (actions.contains("ci_uri")) {
            // Resolution needs a resolver registered for the ci_uri; without one, the action is
            // only bug-reported.
            val ciUri = ModuleResolver.getCiUri(uri)
            val resolver = ModulesProvider.getInstance().getResolver(ciUri)
            if (resolver == null) {
                CareDroidBugReport.report("No resolver for ci-uri: $ciUri", Exception())
            } else {
                // Only one resolution runs at a time; a ci_uri arriving while one runs is dropped.
                if (mResolveCiUriTask == null) {
                    mResolveCiUriTask = ResolveCiUriTask(this, uri, object : ResolveCiUriTask.Callback {

                        override fun shouldSkipResolveCiUri(taskUri: Uri): Boolean {
                            // The resolver may skip resolution, in which case run returns
                            // Uri.EMPTY without calling resolveCiUri.
                            return resolver.preResolveCiUri(this@BaseActivity, taskUri)
                        }

                        override fun onResolveSucceeded(resolvedUri: Uri?) {
                            mResolveCiUriTask = null
                            // A non-empty result is passed to the resolver's post hook as a
                            // success. A result that itself has a ci_uri action is resolved again
                            // through a new task, which is possible because the field was just
                            // cleared; otherwise it is executed.
                            if (resolvedUri !== ModuleUri.EMPTY) {
                                val result = ModuleResolver.Result()
                                result.mIsSuccess = true
                                result.mModuleUri = resolvedUri
                                resolver.postResolveCiUri(this@BaseActivity, resolvedUri, ciUri, result)
                                // the result may contain a ci-uri as well, keep resolving it.
                                val newUriActions = ModuleUri.getActions(resolvedUri)
                                if (newUriActions != null && newUriActions.contains("ci_uri")) {
                                    onModuleActionAsked(resolvedUri!!)
                                } else {
                                    onModuleActionAskedInternal(resolvedUri!!)
                                }
                            } else {
                                Log.d(TAG, "The resolved Uri is empty.")
                            }
                        }

                        // On failure, the resolver's post hook gets the original URI with the
                        // exception, and the failure is bug-reported.
                        override fun onResolveFailed(exception: Exception) {
                            mResolveCiUriTask = null
                            if (uri !== ModuleUri.EMPTY) {
                                val result = ModuleResolver.Result()
                                result.mIsSuccess = false
                                result.mException = exception
                                resolver.postResolveCiUri(this@BaseActivity, uri, ciUri, result)
                                CareDroidBugReport.report("Failed to resolve ci-uri for $ciUri", exception)
                            } else {
                                Log.d(TAG, "The resolved Uri is empty.")
                            }
                        }
                    })
                    // The resolver is the single argument the task's run reads as resolvers[0].
                    mResolveCiUriTask!!.executeParallel(resolver)
                }
            }
            return
        }

        onModuleActionAskedInternal(uri)
    }

    /**
     * Open and close of the bottom sheet end the method early. The permissionRequest, view and
     * viewer checks are independent and can all fire for one URI. The checks from add/edit onward
     * form an else-if chain, so only the first matching one runs.
     */
    open fun onModuleActionAskedInternal(uri: Uri) {

        //get strings for check if we open/close bottom sheet.
        val actions = ModuleUri.getActions(uri)
        val parameters = ModuleUri.getActionParameters(uri)
        val result = ModuleUri.getModuleResultUri(uri)
        val bundleArguments = ModuleUri.getBundleArgument(uri, "bundle_arguments")
        if (actions == null || actions.isEmpty()) {
            // no actions to perform, return immediately.
            return
        }

        // Both sheet checks read the parameters through a non-null assertion, so a URI with
        // actions but no action parameters throws here.
        if (parameters!!.contains("open_bottom_sheet")) {
            val container = mBottomSheetContainer
            val fragmentTag = TAG_BOTTOM_SHEET
            val supportFragmentManager = supportFragmentManager
            var fragment = supportFragmentManager.findFragmentByTag(fragmentTag) as ModuleHostFragment?
            if (fragment == null) {
                fragment = ModuleHostFragment()
            }
            val transaction = supportFragmentManager.beginTransaction()
            // The container is required here, and the host fragment is reused by TAG_BOTTOM_SHEET.
            // Committing immediately attaches the fragment before load is called on it.
            transaction.replace(container!!.id, fragment, fragmentTag)
            commitSafely(this, transaction, true)
            fragment.setCallback(this)
            mBottomSheetFragment = fragment
            // Without a behavior the fragment is attached but nothing is loaded or expanded.
            if (mBottomSheetBehavior != null) {
                fragment.load(uri)

                // The sheet's scrolling follows the loaded module's scrollable container, or the
                // fallback when the module has none.
                val fragmentWithScrollableContainer = mBottomSheetFragment!!.mBaseFragment
                val scrollableContainer = fragmentWithScrollableContainer?.getScrollableContainer() ?: BaseScrollableContainer.FALLBACK
                mBottomSheetBehavior!!.setScrollableContainer(scrollableContainer)

                // Forces the status bar state for the open sheet; the collapse callback calls this
                // again with false.
                forceStatusBarBackgroundVisibility(true)
                // bottom sheet state 3: expanded
                mBottomSheetBehavior!!.state = STATE_EXPANDED
            }
            return
        } else if (parameters.contains("close_bottom_sheet")) {
            // The result waits in the container tag until the collapse callback dispatches it.
            onBottomSheetModuleCloseActionAsked(result)
            return
        }


        if (actions.contains("permissionRequest")) {
            val permission = uri.getQueryParameter("permission")
            val rationaleType = getRationaleType(uri)
            val promptWhenString = uri.getQueryParameter("prompt_when")
            // prompt_when defaults to 0 when missing and must otherwise be an integer, or parseInt
            // throws.
            val promptWhen = if (TextUtils.isEmpty(promptWhenString)) 0 else Integer.parseInt(promptWhenString)
            val code = getRequestCode(uri)
            // When the permission is already held, nothing happens.
            if (PermissionUtil.hasPermissions(this, permission)) {
                // all is good
            } else if (rationaleType == 0 || promptWhen == 0) {
                // With rationale type 0 or prompt_when 0, the permission is requested at once
                // under the URI's request code.
                PermissionUtil.requestPermission(this, permission, code)
            } else if (promptWhen == 1) {
                // With prompt_when 1, only the rationale is shown. The request itself follows when
                // the user accepts it, through launchActionWithPermissionCheck.
                showRationaleDialog(rationaleType, uri)
            } else if (promptWhen == 2) {
                val requestCode = getRequestCode(uri)
                val requestPermission = uri.getQueryParameter("permission")
                // prompt_when 2 requests directly, but only when no request is awaited, the code
                // is free and no rationale is up. The URI is recorded, so a denial can bring up
                // its rationale in onRequestPermissionsResult.
                if (!mAwaitingPermission
                        && mPendingRequests.get(requestCode, null) == null
                        && !mShowedPermissionRationale) {
                    mPendingRequests.put(requestCode, uri)
                    mPendingDetailsUri = uri
                    PermissionUtil.requestPermission(this, requestPermission, requestCode)
                }
            }
        }

        if (actions.contains("view")) {
            // showModule decides between inline and modal from the URI's view type.
            showModule(uri)
        }

        if (actions.contains("viewer")) {
            // if we should finish.
            if (parameters.contains("finish")) {
                // The finish parameter ends the activity with the URI's result only when no child
                // flow is active.
                if (!mSubModuleActive) {
                    onModuleEndAsked(result, bundleArguments)
                    mSubModuleActive = false
                }
            } else {
                showModule(uri)
            }
        }

        // Cancel, sync and error end the child flow and return the result, and an error also shows
        // an info toast. Any other add or edit URI is shown as a module.
        if (actions.contains("add") || actions.contains("edit")) {
            if (parameters.contains("cancel") ||
                    parameters.contains("sync") ||
                    parameters.contains("error")) {
                mSubModuleActive = false
                if (parameters.contains("error")) {
                    CareDroidToast.showText(this, this.getString(R.string.message_offline_item_sync_error), CareDroidToast.Style.INFO, 0)
                }
                onModuleEndAsked(result, bundleArguments)
            } else {

                showModule(uri)
            }
        } else if (actions.contains("scan")) {
            // The URI must carry request_code and permission parameters, or
            // launchActionWithPermissionCheck throws.
            mSubModuleActive = true
            launchActionWithPermissionCheck(uri)
        } else if (actions.contains("speech_recognition")) {
            // performs a speech recognition
            mSubModuleActive = true
            // The recognizer runs under request code 11000. A device without a recognizer activity
            // gets an error event on the bus and a bug report instead.
            if (this.isSpeechRecognitionSupported()) {
                try {
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    startActivityForResult(intent, 11000)
                } catch (ex: ActivityNotFoundException) {
                    EventProvider.BUS.post(SpeechEvent.error())
                    val message = "Couldn't start the speech recognition"
                    CareDroidBugReport.report(message, ex)
                }
            }
        } else if (actions.contains("photoView")) {
            // The return animation defaults to slide_stay and slide_to_right unless the URI
            // supplies return_activity_options. The first action parameter is parsed into the
            // viewer's parameters, and the viewer starts without a result request.
            mSubModuleActive = true
            val args = Bundle()
            // uri potentially defines some return activity parameters.
            var closeOptions: ActivityAnimationOptions? = ModuleUri.getParcelableArguments(uri, "return_activity_options") as ActivityAnimationOptions?
            if (closeOptions == null) {
                closeOptions = ActivityAnimationOptions.create(R.anim.slide_stay, R.anim.slide_to_right)
            }
            args.putParcelable(EXTRA_RETURN_ACTIVITY_OPTIONS, closeOptions)

            val defaultAnimOptions = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_from_right, R.anim.slide_stay)
            val parcedActionParameters = PhotoViewActivity.Parameters.fromActionParameters(parameters[0])
            val photoViewIntent = PhotoViewActivity.createOpenPhotoViewIntent(this, uri, parcedActionParameters, args)

            startActivity(photoViewIntent, defaultAnimOptions.toBundle())
        } else if (actions.contains("resource_picker")) {
            // The builder is kept so a camera permission result can start the picker again.
            mSubModuleActive = true
            val builder = ResourcePicker.Builder.fromActionParameters(parameters[0])
            mResourcePickerBuilder = builder
            mResourcePicker!!.start(builder, true)
        } else if (actions.contains("startActivity")) {
            // The intent to start comes from the URI's intent argument; with no such argument,
            // nothing starts, though the flag is already set.
            mSubModuleActive = true
            val intent = ModuleUri.getParcelableArguments(uri, "intent") as Intent?
            if (intent != null) {
                // For a chooser wrapping an ACTION_SEND with share_item, the system is given the
                // PendingIntent through EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, so
                // SharesheetReceiver learns which target the user picked.
                if (TextUtils.equals(intent.action, Intent.ACTION_CHOOSER)) {
                    val targetIntent: Intent? = intent.getParcelableExtra(Intent.EXTRA_INTENT)
                    if (TextUtils.equals(targetIntent!!.action, Intent.ACTION_SEND) && targetIntent.hasExtra("share_item")) {
                        val extras = SharesheetReceiver.Extras.fromIntent(targetIntent)
                        val intentExtra = Intent(this, SharesheetReceiver::class.java)
                        extras.toIntent(intentExtra)
                        // The token's hash is the PendingIntent request code, so each token gets
                        // its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when
                        // the same token is used again.
                        val piExtra = PendingIntent.getBroadcast(this, extras.requestToken.hashCode(), intentExtra, PendingIntent.FLAG_UPDATE_CURRENT)
                        mShareRequestCode = extras.requestToken
                        intent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, piExtra.intentSender)
                    }
                }
                // Request code 11100 routes the result to the share cancellation check in
                // onActivityResult.
                startActivityForResult(intent, 11100)
            }
        } else if (actions.contains("play_store_review")) {
            PlayStoreReviewsController.promptReview(this)
        }
    }

    /**
     * While no child flow is active, it sets RESULT_OK with the result URI as data and finishes
     * through onModuleEndAsked(). The bundle is attached unless it is null or the shared
     * Bundle.EMPTY instance.
     */
    open fun onModuleEndAsked(result: Uri?, bundleArguments: Bundle?) {
        if (!mSubModuleActive) {
            val data = Intent().setData(result)
            if (bundleArguments != null && bundleArguments !== Bundle.EMPTY) {
                data.putExtra(BaseActivity.EXTRA_ACTIVITY_RESULT_BUNDLE, bundleArguments)
            }
            setResult(Activity.RESULT_OK, data)
            onModuleEndAsked()
        }
    }

    /**
     * May request a permission for an URI passed as parameter.
     *
     * @param uri from specific action
     */
    fun launchActionWithPermissionCheck(uri: Uri) {
        // Recorded first, so the permission result handler can tell which action it belongs to.
        mPendingDetailsUri = uri

        // A missing request_code fails the assertion, and a non-numeric one makes parseInt throw.
        val requestCode = Integer.parseInt(ModuleUri.getParameter(uri, "request_code")!!)
        val permission = uri.getQueryParameter("permission")
        if (TextUtils.isEmpty(permission)) {
            throw IllegalStateException("You must specify a permission to be checked.")
        }


        // While the permission is missing, only one request is sent until its result arrives. Once
        // granted, only the capture request code launches anything; any other code does nothing
        // here.
        if (!PermissionUtil.hasPermissions(this, permission)) {
            // if the permission is currently not granted.
            if (!mAwaitingPermission) {
                // request permission, asking for.
                mAwaitingPermission = true
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            }
        } else {
            // this is the module that launches the scanner.
            if (requestCode == BaseCaptureActivity.CAPTURE_REQUEST_ID) {
                launchCapture(uri)
            }
        }
    }

    /**
     * Launch the capture module
     *
     * @param uri The uri to launch
     */
    fun launchCapture(uri: Uri) {
        // The capture code guards the launch through launchIfPossible, so a second capture while
        // one is pending is ignored.
        val requestCode = BaseCaptureActivity.CAPTURE_REQUEST_ID
        if (launchIfPossible(requestCode, uri)) {
            val parameters = ModuleUri.getActionParameters(uri)
            // The first action parameter is URL-encoded JSON for ScannerParameters.
            val scannerParameters = GsonFactory.getCacheFactory().fromJson(Uri.decode(parameters[0]), ScannerParameters::class.java)
            // The host's own orientation goes to the capture activity under
            // EXTRA_PREVIOUS_ORIENTATION.
            val previousOrientation = ModuleUri.getOrientation(this.uri)

            // The scanner type picks the capture activity. Any other type throws, after the code
            // has already been recorded in mPendingRequests.
            val intent = if (scannerParameters.mScannerType == ScannerType.MEDICATION_SCAN) Intent(this, MedCaptureActivity::class.java) else if (scannerParameters.mScannerType == ScannerType.CARD_SCAN) Intent(this, CardCaptureActivity::class.java) else throw IllegalStateException("Unable to identify the scanner type. Did you forget to specify it?")
            intent.putExtra(EXTRA_NAVIGATION_URI, uri)
            intent.putExtra(BaseCaptureActivity.EXTRA_PREVIOUS_ORIENTATION, previousOrientation)
            intent.putExtra(BaseCaptureActivity.KEY_SCANNER_TYPE, scannerParameters.mScannerType.ordinal)
            startActivityForResult(intent, requestCode)
            // With capture started, no permission result is awaited for this URI any more.
            mPendingDetailsUri = Uri.EMPTY
        }
    }

    /**
     * Allows to show the module from an URI that should be understood.
     * The URI should either be modal or inline. If none of these
     * definition is included, we will suppose that it is a inline one.
     *
     * @param uri The uri to show.
     */
    @CallSuper
    open fun showModule(uri: Uri) {
        // Decides where a module URI is shown: the details pane, the view pane, or ModalActivity.
        val actions = ModuleUri.getActions(uri)
        val parameters = ModuleUri.getActionParameters(uri)
        val isModal = ModuleUri.isViewType(uri, "modal")
        val isInline = ModuleUri.isViewType(uri, "inline")

        val filterActions = ModuleUri.getActions(uri)

        val isViewerAction = filterActions.contains("viewer")
        // A viewer action always means modal, so in the inline branch below viewAsViewer can only
        // be true through defaultAction.
        val modal = isModal || isViewerAction
        // defaultAction loads only into a details pane whose current URI is itself a
        // defaultAction. For example, a details pane showing a module the user chose keeps it, and
        // the default URI is dropped.
        val forceDetails = parameters.contains("defaultAction")
        // a default action only replaces a details fragment which shows a default action as well
        if (forceDetails) {
            val detailsUri = if (mModuleHostDetailsFragment != null) mModuleHostDetailsFragment!!.uri else Uri.EMPTY
            val actionParams = ModuleUri.getActionParameters(detailsUri)
            if (!actionParams!!.contains("defaultAction")) {
                return
            }
        }
        val viewAsViewer = forceDetails || actions.contains("viewer")

        // if the module is a modal, the uri should start the dedicated modal activity.
        if (!modal) {
            if (viewAsViewer) {
                // Forced default details load into the details host.
                loadInline(uri, mModuleHostDetailsFragment)
            } else {
                // else, pass it to the content host view
                if (loadInline(uri, mModuleHostViewFragment)) {
                    unloadInline(mModuleHostDetailsFragment)
                }
            }
        } else {
            val requestCode = ModalActivity.MODULE_REQUEST_ID
            // Only one modal may be pending at a time under MODULE_REQUEST_ID; a second request is
            // ignored until onActivityResult frees the code.
            if (launchIfPossible(requestCode, uri)) {
                mSubModuleActive = true
                // uri potentially defines some return activity parameters.
                var argument: ActivityAnimationOptions? = ModuleUri.getParcelableArguments(uri, "return_activity_options") as ActivityAnimationOptions?
                if (argument == null) {
                    // The default return animation, used when the URI gives no
                    // return_activity_options.
                    argument = ActivityAnimationOptions(R.anim.slide_from_right, R.anim.slide_to_right)
                }
                val args = Bundle()
                // The animation options sit inside a bundle that is itself put under the same key,
                // so the receiver must unwrap two levels.
                args.putParcelable(EXTRA_RETURN_ACTIVITY_OPTIONS, argument)

                // Ask system to display the module as modal
                val withBottomNav = uri.getBooleanQueryParameter("withBottomNav", false)
                val launchIntent = Intent(this, ModalActivity::class.java)
                // The launching class and the URI travel with the intent; ModalActivity reads
                // withBottomNav from its own extra.
                launchIntent.putExtra(EXTRA_FROM, this.javaClass)
                launchIntent.putExtra(EXTRA_NAVIGATION_URI, uri)
                launchIntent.putExtra(EXTRA_RETURN_ACTIVITY_OPTIONS, args)
                launchIntent.putExtra(ModalActivity.EXTRA_WITH_BOTTOM_NAV, withBottomNav)
                var bundle: Bundle? = null

                //apply enter transitions
                val activityAnimationOptions = ModuleUri.getParcelableArguments(uri, "enter_activity_options") as ActivityAnimationOptions?
                if (activityAnimationOptions == null) {
                    // Enter animation: with no options the default slide is used; clipReveal
                    // reveals from the given view; otherwise the supplied animations are used.
                    bundle = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_from_right, R.anim.slide_to_left).toBundle()
                } else if (activityAnimationOptions.clipReveal) {
                    val view = findViewById<View>(activityAnimationOptions.clipRevealResId)
                    // A zero-sized reveal rectangle at 0,0 starts the reveal from the view's
                    // top-left corner.
                    bundle = ActivityOptions.makeClipRevealAnimation(view, 0, 0, 0, 0).toBundle()
                } else {
                    val activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(this,
                            activityAnimationOptions.enterAnimResId, activityAnimationOptions.exitAnimResId)
                    bundle = activityOptionsCompat.toBundle()
                }
                startActivityForResult(launchIntent, requestCode, bundle)
            }
        }
    }

    /**
     * Allows to launch this uri if no request code was found.
     *
     * @param requestCode the request code to launch.
     * @param uri         the uri to put as launch parameter.
     */
    fun launchIfPossible(requestCode: Int, uri: Uri): Boolean {
        // Returns true and records the URI only when the code is free. For example, two quick taps
        // that both open a modal give true and then false until the first result removes the code.
        val launchRequested = mPendingRequests.get(requestCode) == null
        if (launchRequested) {
            mPendingRequests.put(requestCode, uri)
        }
        return launchRequested
    }

    open fun onModuleResultAsked(moduleResult: Uri?) {
        // Uri.EMPTY means there is no result, so nothing is posted.
        if (moduleResult != null && moduleResult == Uri.EMPTY) {
            return
        }

        // The result is dispatched after the current callback returns. Results from
        // onActivityResult arrive before onResume has cleared mIsPaused, so the check happens only
        // when the runnable runs. A result that runs while the activity is paused is dropped, not
        // queued.
        mHandler.post {
            if (mIsPaused) {
                // don't send result which can't be managed by activity when paused.
            } else {
                onModuleActionAsked(moduleResult!!)
            }
        }
    }

    //___________________________________________________________________________________________
    // Module handling with fragments
    //___________________________________________________________________________________________
    open fun loadInline(uri: Uri?, hostFragment: ModuleHostFragment?): Boolean {
        // Returns whether the host accepted the URI; a null host returns false without touching
        // visibility.
        var loaded = false
        if (hostFragment != null) {
            loaded = hostFragment.load(uri!!)
            syncModuleHostVisibility()
        }
        return loaded
    }

    open fun unloadInline(hostFragment: ModuleHostFragment?): Boolean {
        // Returns whether the host had something to unload; a null host returns false.
        var unloaded = false
        if (hostFragment != null) {
            unloaded = hostFragment.unload()
            syncModuleHostVisibility()
        }
        return unloaded
    }

    open fun syncModuleHostVisibility() {
        // Applies only to two-pane layouts that have the view host and all three views. A pane is
        // hidden while its host holds the Uri.EMPTY instance. For example, a loaded view with
        // empty details hides both the details pane and the divider.
        if (mModuleHostViewFragment != null && mContentView != null && mContentDetails != null && mContentDivider != null) {
            mContentView!!.visibility = if (mModuleHostViewFragment!!.uri === Uri.EMPTY) View.GONE else View.VISIBLE
            if (mModuleHostDetailsFragment != null) {
                mContentDetails!!.visibility = if (mModuleHostDetailsFragment!!.uri === Uri.EMPTY) View.GONE else View.VISIBLE
            }
            if (mContentView!!.visibility == View.VISIBLE && mContentDetails!!.visibility == View.VISIBLE) {
                mContentDivider!!.visibility = View.VISIBLE
            } else {
                mContentDivider!!.visibility = View.GONE
            }
        }
    }

    // this method creates and shows the rationale dialog if this has been
    // requested by the callee.
    fun showRationaleDialog(rationaleType: Int, moduleUri: Uri) {
        // Type 0 means no rationale at all. While the flag is set, no second dialog is shown.
        if (rationaleType == 0 || mShowedPermissionRationale) {
            //nothing at all
        } else {
            val rationaleDialogFragment = PermissionRationaleDialogFragment()

            val args = Bundle()
            args.putInt(PermissionRationaleDialogFragment.KEY_RATIONALE_TYPE, rationaleType)
            // The dialog receives the type and the URI and hands the URI back through the accept
            // or deny callback.
            args.putParcelable(PermissionRationaleDialogFragment.KEY_URI, moduleUri)
            rationaleDialogFragment.arguments = args

            rationaleDialogFragment.show(supportFragmentManager)

            mShowedPermissionRationale = true
        }
    }

    /**
     * Clears the rationale flag. If the URI names a fallback_module, an add action for that module
     * and the URI's person is started instead.
     */
    override fun onPermissionRationaleDenied(uri: Uri) {
        mShowedPermissionRationale = false
        if (uri !== Uri.EMPTY) {
            val targetPatient = ModuleUri.getPersonId(uri)
            val moduleToAdd = uri!!.getQueryParameter("fallback_module")
            if (!TextUtils.isEmpty(moduleToAdd)) {
                val uriToLaunch = ModuleUri.performActionAdd().forPerson(targetPatient).on(moduleToAdd).build()
                onModuleActionAsked(uriToLaunch)
            }
        }
    }

    /**
     * Clears the flag and retries the request, which needs request_code and permission parameters
     * on the URI.
     */
    override fun onPermissionRationaleAccepted(uri: Uri) {
        mShowedPermissionRationale = false
        if (uri !== Uri.EMPTY) {
            launchActionWithPermissionCheck(uri!!)
        }
    }

    /**
     * Stores the result in the container tag and collapses the sheet; the state callback
     * dispatches the result on collapse. Without a behavior nothing happens, and the result is not
     * delivered.
     */
    open fun onBottomSheetModuleCloseActionAsked(result: Uri?) {
        if (mBottomSheetBehavior != null) {
            if (mBottomSheetContainer != null) {
                mBottomSheetContainer!!.tag = result
            }

            // bottom sheet state 4: collapsed
            mBottomSheetBehavior!!.state = STATE_COLLAPSED
        }
    }

    //___________________________________________________________________________________________
    // Session callbacks
    //___________________________________________________________________________________________
    override fun onSessionInvalidated(exception: CareDroidException) {
        // NotAcceptableException and ForbiddenException lead to the same non-cancellable
        // invalid-client dialog as onPostCreate.
        if (exception is NotAcceptableException || exception is ForbiddenException) {
            mInvalidClientHandler.post {
                if (mInvalidClientDialog != null) {
                    mInvalidClientDialog!!.dismiss()
                    mInvalidClientDialog = null
                }

                mInvalidClientDialog = ComponentAlertDialogBuilder(this)
                        .setCancelable(false)
                        .setTitle(R.string.client_invalid_confirmation_title)
                        .setMessage(R.string.client_invalid_confirmation_message)
                        .setPositiveButton(R.string.client_invalid_confirmation_ok_button) { _, _ ->
                            val appListingPage = Uri.parse(getString(R.string.link_market_base_app_uri, packageName))
                            startActivity(Intent(Intent.ACTION_VIEW, appListingPage))
                            finish()
                        }
                        .show()
            }
        } else if (exception is UnauthorizedException) {
            // UnauthorizedException matters only while the session is active. Error code 3 with an
            // errorAlert shows the alert once. Code 3 without one does nothing. Any other code, or
            // no REST status at all, is bug-reported and signs the user out.
            if (SessionController.getInstance().isSessionActive()) {
                val restStatus = exception.mRestStatus
                if (restStatus != null && restStatus.mErrorCode == 3) {
                    val errorAlert = restStatus.errorAlert
                    if (!mShowingErrorAlert && errorAlert != null) {
                        mShowingErrorAlert = true

                        // The alert opens as a modal view of the excluded_user module and goes
                        // through the normal action path into ModalActivity.
                        val uriToLaunch = ModuleUri.performActionView().modal()
                                .withParcelableArgument(ErrorAlertParameters.KEY, ErrorAlertParameters(errorAlert, true))
                                .forEveryone().on("excluded_user").build()
                        onModuleActionAsked(uriToLaunch)
                    }
                } else {
                    val message = restStatus?.errorsAsString
                            ?: "Session token invalidated. Password change or account deletion."
                    CareDroidBugReport.report(message, exception)
                    signout(this)
                }
            }
        }
    }

    /**
     * These overrides call the interface's default implementations explicitly;
     * onDatabaseReconciliationRequired does nothing here.
     */
    override fun onSessionLogoutFinished() {
        super<SessionChangeCallback>.onSessionLogoutFinished()
    }

    override fun onSessionLogoutStarted() {
        super<SessionChangeCallback>.onSessionLogoutStarted()
    }

    override fun onDatabaseReconciliationRequired(exception: CareDroidException) {
    }

    override fun onSessionLogoutFailed(exception: CareDroidException) {
        super<SessionChangeCallback>.onSessionLogoutFailed(exception)
    }

    override fun onSessionRegistrationFinished() {
        super<SessionChangeCallback>.onSessionRegistrationFinished()
    }

    //___________________________________________________________________________________________
    // Misc utils
    //___________________________________________________________________________________________
    open fun onSessionInvalid() {
        // Goes to the landing screen with a fade and finishes, so back does not return to this
        // activity.
        val intent = LandingActivity.createOpenLandingIntent(this)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * Always applies the theme's status bar color to the window. When visible is false, the
     * coordinator's status bar background is also reset to that color. The sheet opens with true
     * and collapses with false.
     */
    fun forceStatusBarBackgroundVisibility(visible: Boolean) {
        val statusBarColor = CareDroidTheme.getInstance().getTheme().mStatusBarColor
        UiUtils.applyStatusBarBackground(window, statusBarColor)

        if (!visible) {
            mCoordinatorLayout?.setStatusBarBackgroundColor(statusBarColor)
        }
    }

    /**
     * The lifecycle listener to track state of this activity.
     */
    interface LifeCycleListener {

        /**
         * Called at the end of onCreate, after the layout is bound and the session callback
         * registered, but before the saved state is read back.
         */
        fun onActivityCreated(activity: BaseActivity)

        /**
         * Called after super.onDestroy and after the host callbacks are cleared.
         */
        fun onActivityDestroyed(activity: BaseActivity)

        /**
         * Called after super.onStart, before bus registration.
         */
        fun onActivityStarted(activity: BaseActivity)

        /**
         * Called after super.onStop, once mIsStopped is set.
         */
        fun onActivityStopped(activity: BaseActivity)

        /**
         * May write extra state; BaseActivity writes its own keys afterwards.
         */
        fun onActivitySavedInstance(outState: Bundle)

        /**
         * Receives every result, whatever its request code, before BaseActivity's own handling.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    /**
     * An adapter to receive only interesting callbacks
     */
    open class LifeCycleAdapter : LifeCycleListener {

        /**
         * Every method does nothing, so subclasses override only the events they need.
         */
        override fun onActivityCreated(activity: BaseActivity) {}

        override fun onActivityStarted(activity: BaseActivity) {}

        override fun onActivityStopped(activity: BaseActivity) {}

        override fun onActivityDestroyed(activity: BaseActivity) {}

        override fun onActivitySavedInstance(outState: Bundle) {}

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    }

    /**
     * The task to track that the module resolves a CI-URI
     */
    class ResolveCiUriTask(
            val mAppContext: Context,
            val mUri: Uri,
            val mCallback: Callback
    ) : AuthenticatedAsyncTask<ModuleResolver, Void, Uri>() {
        /**
         * Decided in onPreExecute from the callback, before run reads it.
         */
        var mSkipResolveCiUri: Boolean = false

        /**
         * The exception that caused the failure
         */
        var mException: Exception? = null

        /**
         * The callback for interaction
         */
        interface Callback {
            /**
             * Returning true makes run skip resolution and return Uri.EMPTY.
             */
            fun shouldSkipResolveCiUri(taskUri: Uri): Boolean

            /**
             * Receives the resolved URI, or Uri.EMPTY when resolution was skipped.
             */
            fun onResolveSucceeded(resolvedUri: Uri?)

            /**
             * Receives the exception caught in run.
             */
            fun onResolveFailed(exception: Exception)
        }

        override fun onPreExecute() {
            // Asks the callback before any resolution work starts.
            mSkipResolveCiUri = mCallback.shouldSkipResolveCiUri(mUri)
        }

        override fun run(vararg resolvers: ModuleResolver): Uri {
            // Only the first resolver is used; the activity passes exactly one.
            val resolver = resolvers[0]
            var resultUri = Uri.EMPTY
            try {
                if (!mSkipResolveCiUri) {
                    resultUri = resolver.resolveCiUri(mUri)
                }
            } catch (e: Exception) {
                // The exception is kept instead of thrown, so onSuccess can report it as a
                // failure.
                mException = e
            }

            return resultUri
        }

        override fun onSuccess(resultUri: Uri?) {
            super.onSuccess(resultUri)

            val exception = mException
            // A stored exception routes to onResolveFailed even though run returned a value.
            if (exception == null) {
                mCallback.onResolveSucceeded(resultUri)
            } else {
                mCallback.onResolveFailed(exception)
            }
        }
    }

    companion object {
        /**
         * Simple class name of this base class, so subclasses share it for logs and state keys.
         */
        @JvmField
        val TAG = BaseActivity::class.java.simpleName
        /**
         * Fragment tag of the bottom sheet host, used to reuse it across open actions.
         */
        @JvmField
        val TAG_BOTTOM_SHEET = "$TAG.bottom_sheet"
        /**
         * Carries the launching activity class to ModalActivity.
         */
        @JvmField
        val EXTRA_FROM = Authorities.createExtraConst("from")
        /**
         * Carries the module URI; the uri property reads it back.
         */
        @JvmField
        val EXTRA_NAVIGATION_URI = Authorities.createExtraConst("uri")
        /**
         * Carries the return animation options, nested in a bundle by showModule.
         */
        @JvmField
        val EXTRA_RETURN_ACTIVITY_OPTIONS = Authorities.createExtraConst("return_activity_option")

        /**
         * Saved-state key of mPendingRequests.
         */
        @JvmField
        val KEY_PENDING_REQUESTS = Authorities.createStateConst(TAG, "pendingRequests")
        /**
         * Saved-state key of the pending picker builder.
         */
        @JvmField
        val KEY_PICKER_BUILDER = Authorities.createStateConst(TAG, "pickerBuilder")
        /**
         * Result extra for the bundle arguments set in onModuleEndAsked; capture results are read
         * from it too.
         */
        @JvmField
        val EXTRA_ACTIVITY_RESULT_BUNDLE = Authorities.createExtraConst("resultBundle")

        /**
         * Saved-state key of mPendingDetailsUri.
         */
        @JvmField
        val KEY_PENDING_DETAILS_URI = Authorities.createStateConst(TAG, "pendingResultsUri")

        /**
         * Saved-state key of mAwaitingPermission.
         */
        @JvmField
        val KEY_AWAITING_PERMISSION = Authorities.createKeyConst(TAG, "awaitingPermission")

        /**
         * Saved-state key of mShowedPermissionRationale.
         */
        @JvmField
        val KEY_SHOWED_PERMISSION_RATIONALE = Authorities.createKeyConst(TAG, "showedRationaleDialog")

        /**
         * Saved-state key of mSubModuleActive.
         */
        @JvmField
        val KEY_SUB_MODULE_ACTIVE = Authorities.createKeyConst(TAG, "subModuleActive")

        /**
         * Saved-state key of mShowingErrorAlert.
         */
        @JvmField
        val KEY_SHOWING_ERROR_ALERT = Authorities.createKeyConst(TAG, "showingErrorAlert")

        @JvmStatic
        fun signout(activity: BaseActivity) {
            // A paused activity only starts the logout service with the session controller's
            // context. A visible one opens SignOutActivity with a fade and finishes.
            if (activity.mIsPaused) {
                UnauthenticationService.actionLogout(SessionController.getInstance().mContext)
            } else {
                activity.startActivity(SignOutActivity.createIntent(activity, "Token invalidated"))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            }
        }

        /**
         * Allows to commit a [FragmentTransaction] safely.
         *
         * @param transaction the transaction to commit to the fragment manager.
         */
        @JvmStatic
        fun commitSafely(activity: BaseActivity, transaction: FragmentTransaction) {
            // Schedules the commit instead of running it immediately.
            commitSafely(activity, transaction, false)
        }

        /**
         * Allows to commit a [FragmentTransaction] safely.
         *
         * Nothing is committed once the activity is stopped. While the activity is paused or its
         * state has been saved, the commit is allowed to lose state.
         *
         * @param transaction the transaction to commit to the fragment manager.
         * @param commitNow executes the transaction immediately instead of scheduling it.
         */
        @JvmStatic
        fun commitSafely(activity: BaseActivity, transaction: FragmentTransaction, commitNow: Boolean) {
            // Immediate commits let the caller use the fragment right after this returns, as
            // attachHostFragments and the bottom sheet branch do. A stopped activity silently
            // drops the transaction.
            if (!activity.mIsStopped) {
                if (activity.mIsPaused || activity.mIsSavedInstance) {
                    if (commitNow) {
                        transaction.commitNowAllowingStateLoss()
                    } else {
                        transaction.commitAllowingStateLoss()
                    }
                } else {
                    if (commitNow) {
                        transaction.commitNow()
                    } else {
                        transaction.commit()
                    }
                }
            }
        }

        @JvmStatic
        fun commitSafely(fragment: BaseFragment, transaction: FragmentTransaction) {
            // The fragment must be attached to a BaseActivity; the cast throws for a detached
            // fragment or any other host.
            commitSafely(fragment.activity as BaseActivity, transaction)
        }
    }

}
