package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public abstract class BaseCaptureActivity extends BaseActivity implements BaseScanFragment.ScanCallback, MedicationUtils.CameraFailedCallback {

    public static final String EXTRA_SCANNER_RESULTS = Authorities.createExtraConst("scannerResults");
    public static final String EXTRA_PREVIOUS_ORIENTATION = Authorities.createExtraConst("previousOrientation");

    public static final String TAG = BaseCaptureActivity.class.getCanonicalName();

    public static final int CAPTURE_REQUEST_ID = Authorities.createRequestId(TAG, "captureModule");

    public static final String KEY_SCANNER_TYPE = Authorities.createKeyConst(TAG, "scannerType");

    /**
     * The tag to use with the "scan" fragment
     */
    public static final String TAG_SCAN_FRAGMENT = new StringBuilder(TAG).append(".scanFragment").toString();

    /**
     * The type of scanner to use / to display
     */
    @NonNull
    public ScannerType mScannerType;
    /**
     * The fragment that actually manages scanning operations
     */
    @Nullable
    public BaseScanFragment mScanFragment;

    @NonNull
    public BaseScanCameraHost mCameraHost;

    @BindView(R.id.capture_scan_multi_window_root)
    public View mMultiWindowPromptRoot;
    @BindView(R.id.capture_scan_multi_window_prompt)
    public TextView mMultiWindowPromptView;

    @Nullable
    public AlertDialog mCameraFailedDialog;

    @CallSuper
    @Override
    public void finish() {
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // Restores the orientation the caller had before the capture screen forced its
                // own; with no such extra this sets orientation 0.
                setRequestedOrientation(extras.getInt(EXTRA_PREVIOUS_ORIENTATION));
            }
        }
        super.finish();
    }

    /**
     * Called when the user presses back during a scan session The user can definitely discard
     * his current scan session
     */
    @CallSuper
    @Override
    public void onBackPressed() {
        final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
        // If we have scanned something, ask & confirm session discarding
        if (scanSessionManager.isSessionInProgress() && scanSessionManager.mSession.getScanInfoList().size() != 0) {
            new ComponentAlertDialogBuilder(this).setMessage(R.string.scan_session_dialog_in_progress_discard).setNegativeButton(R.string.no, (d, w) -> { // User want to continue his session
                // We inform the scan fragment that the session is continuing
                if (mScanFragment != null) {
                    mScanFragment.onScanSessionCancelContinued();
                }
            }).setPositiveButton(R.string.yes, (d, w) -> { // User want to discard his session
                ScanSessionManager.get(BaseCaptureActivity.this).closeSession();
                // We inform the scan fragment about this cancellation
                Uri cancelledResult = null;
                if (mScanFragment != null) {
                    // The fragment's cancel handler is called before it is removed, while it can
                    // still return the last cancelled result.
                    cancelledResult = mScanFragment.onScanSessionCancelConfirmed(); // retrieve the last cancelled result
                }
                // We close the camera (it will not be needed anymore)
                removeScanFragment();
                // Last cancelled result exists ? (then return it with the session collected information)
                final ScannerEvent.ScannerResults scannerResults = mScanFragment != null ? mScanFragment.getScannerResults() : null;
                // Collected results go back as a normal finish; with none, a cancelled result is
                // built instead.
                if (scannerResults != null && !scannerResults.isEmpty()) {
                    onFinishActionAsked(cancelledResult, scannerResults);
                } else {
                    onFinishCancelledAsked(cancelledResult);
                }
            }).show();
        } else { // We have not scanned anything yet, the user can leave the capture UI
            // We inform the scan fragment about this cancellation
            scanSessionManager.closeSession();
            Uri cancelledResult = null;
            if (mScanFragment != null) {
                cancelledResult = mScanFragment.onScanSessionCancelled(); // retrieve the last cancelled result
            }
            // Last cancelled result exists ? (then return it with the session collected information)
            final ScannerEvent.ScannerResults scannerResults = mScanFragment != null ? mScanFragment.getScannerResults() : null;
            if (scannerResults != null && !scannerResults.isEmpty()) {
                onFinishActionAsked(cancelledResult, scannerResults);
            } else {
                onFinishCancelledAsked(cancelledResult);
            }
        }
    }

    /**
     * Handle a camera service event
     * (see {@link MedicationUtils#manageCameraServiceEvent}.)
     */
    @Subscribe
    @CallSuper
    public void onCameraFailed(@NonNull final CameraServiceEvent event) {
        Uri medicationCreationWithCameraNotAvailable = null;
        // Only the medication scanner offers a fallback to manual medication entry, flagged so the
        // editor knows the camera was unavailable.
        if (mScannerType == ScannerType.MEDICATION_SCAN) {
            final ModuleUri moduleUri = ModuleUri.performActionAdd();
            final MedicationEditFragment.Parameters parameters = new MedicationEditFragment.Parameters();
            parameters.mCameraUnavailable = true;
            moduleUri.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, parameters);
            medicationCreationWithCameraNotAvailable = moduleUri.forPerson(getUri()).on("medications").build();
        }
        final Uri finalMedicationCreationWithCameraNotAvailable = medicationCreationWithCameraNotAvailable;
        MedicationUtils.manageCameraServiceEvent(this, event, (MedicationLocalSettings) AppHelper.moduleSettingsFor("medications"), () -> {
            // The callback may run after the activity began finishing, so it would otherwise send
            // a second result.
            if (!isFinishing()) {
                onFinishActionAsked(finalMedicationCreationWithCameraNotAvailable, null);
            }
        });
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Type of scanner to display
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        final int scanModuleTypeIdx = extras.getInt(KEY_SCANNER_TYPE);
        // The scanner type arrives as an enum ordinal, so reordering ScannerType changes which
        // scanner an existing intent opens; missing extras give index 0.
        mScannerType = ScannerType.values()[scanModuleTypeIdx];
        // Bar instrumentation (immersive mode)
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Window flags are set before super.onCreate so the layout is inflated with the
        // fullscreen, translucent status bar already in place.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismiss "cameraFailed Dialog" if needed
        if (mCameraFailedDialog != null) {
            mCameraFailedDialog.dismiss();
            mCameraFailedDialog = null;
        }
    }

    /**
     * The scanner can be closed and the user can leave the scanner
     *
     * @param supplementaryResultUri Optional URI forwarded as the module result
     * @param result                 The scan results, if any
     */
    @CallSuper
    @Override
    public void onFinishActionAsked(@Nullable final Uri supplementaryResultUri, @Nullable final ScannerEvent.ScannerResults result) {
        // Prepare the results bundle
        final Bundle arguments = new Bundle();
        if (result != null) {
            arguments.putParcelable(EXTRA_SCANNER_RESULTS, result);
        }
        // Prepare the URI to send back
        final ModuleUri resultUri = ModuleUri.performActionEditCloseCancelled();
        // Scan results always travel inside the "bundle_arguments" bundle, which is empty when
        // there is no result.
        resultUri.withBundleArgument("bundle_arguments", arguments);
        if (supplementaryResultUri != null) {
            resultUri.withModuleResultUri(supplementaryResultUri);
            // Forward the medication parameters
            final MedicationEditFragment.Parameters parameters = (MedicationEditFragment.Parameters) ModuleUri.getParcelableArguments(supplementaryResultUri, MedicationEditFragment.KEY_PARAMETERS);
            resultUri.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, parameters);
        }
        onModuleActionAsked(resultUri.forPerson(getUri()).build());
    }

    /**
     * The user agrees to close the capture module If a result has been collected, it will be sent back
     *
     * @param result The final result
     */
    @Override
    public void onFinishAsked(@Nullable final ScannerEvent.ScannerResults result) {
        onFinishActionAsked(null, result);
    }

    /**
     * The user agrees to close the scanner without a final result; a cancelled result is sent back
     *
     * @param supplementaryResultUri Optional URI forwarded as the module result
     */
    @Override
    public void onFinishCancelledAsked(@Nullable final Uri supplementaryResultUri) {
        final ScannerEvent.ScannerResults results = new ScannerEvent.ScannerResults();
        // A cancellation is reported as a single result of the current scanner type marked as
        // session-cancelled, never as an empty list.
        final ScannerResult cancelledResult = ScannerResult.builder(mScannerType).mScannerEventResult;
        cancelledResult.mSessionCancelled = true;
        results.add(cancelledResult);
        onFinishActionAsked(supplementaryResultUri, results);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consume the hardware "camera" & "focus" keys
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_FOCUS ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Tells the user that the camera failed; the dialog lets him leave the scanner
     */
    @Override
    @CallSuper
    public void onNotifyUserOfCameraFailure() {
        Uri medicationCreationWithCameraNotAvailable = null;
        @StringRes final int buttonTextId;
        switch (mScannerType) {
            case MEDICATION_SCAN:
                buttonTextId = R.string.scan_camera_failed_btn_type_instead;
                medicationCreationWithCameraNotAvailable = ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build();
                break;
            default:
                buttonTextId = R.string.scan_camera_failed_btn_okay;
                break;
        }
        final Uri finalMedicationCreationWithCameraNotAvailable = medicationCreationWithCameraNotAvailable;
        // Dismiss a previous Dialog if needed
        if (mCameraFailedDialog != null) {
            mCameraFailedDialog.dismiss();
        }
        mCameraFailedDialog = new ComponentAlertDialogBuilder(this)
                .setMessage(R.string.scan_camera_failed_generic_message).setTitle(R.string.scan_camera_failed_generic_title).setCancelable(false).setIcon(R.drawable.illustration_permissions_camera_unavailable).setPositiveButton(buttonTextId, (d, w) -> {
                    d.dismiss();
                    if (!isFinishing()) {
                        onFinishActionAsked(finalMedicationCreationWithCameraNotAvailable, null);
                    }
                }).show();
    }

    @CallSuper
    @Override
    public void onPause() {
        // The scan fragment is removed on every pause and added again on resume, so the camera is
        // held only while in the foreground.
        removeScanFragment();
        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Multi window mode is only available on vN, the prompt won't be displayed on lower versions
        if (PlatformUtils.hasNougat() && isInMultiWindowMode()) {
            mMultiWindowPromptRoot.setVisibility(View.VISIBLE);
            mMultiWindowPromptView.setText(getDisabledFeatureString());
        } else {
            mMultiWindowPromptRoot.setVisibility(View.GONE);
            addScanFragment();
        }
    }

    public abstract String getDisabledFeatureString();

    /**
     * Remove the scan fragment if any
     */
    public final void removeScanFragment() {
        if (mScanFragment != null) {
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            // The fragment is detached and then removed in one transaction; commitSafely may allow
            // state loss, as this can run during onPause.
            transaction.detach(mScanFragment);
            transaction.remove(mScanFragment);
            commitSafely(this, transaction, true);
        }
    }

    public abstract void addScanFragment();

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }
}
