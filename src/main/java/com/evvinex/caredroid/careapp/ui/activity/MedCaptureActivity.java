/*
 * Provides the medication version of the capture screen: its scan fragment, its camera host and
 * its disabled-feature message. addScanFragment places a MedicationScanFragment in the anchor,
 * reusing one the fragment manager restored. getCameraHost lazily builds a
 * MedicationsScanCameraHost that shares the scan session manager.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationsScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.walmart.caredroid.R;

/**
 * MedCaptureActivity
 * Specialized capture activity for medication scans
 */
public final class MedCaptureActivity extends BaseCaptureActivity {

    @Override
    public void addScanFragment() {
        final Uri personUri = getIntent().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
        // Fragment reference
        mScanFragment = (BaseScanFragment) getSupportFragmentManager().findFragmentByTag(TAG_SCAN_FRAGMENT);
        // Create new fragment
        if (mScanFragment == null) {
            // The person uri from the intent reaches only a newly made fragment; a restored one is
            // used as found.
            mScanFragment = MedicationScanFragment.newInstance(personUri);
        }
        // Receive the scan callbacks
        mScanFragment.mScanCallback = this;
        // Replacing under the same tag lets the next lookup find this fragment, and a restored
        // fragment simply takes its own place again.
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.capture_scan_fragment_anchor, mScanFragment, TAG_SCAN_FRAGMENT);
        commitSafely(this, transaction, true);
    }

    @NonNull
    @Override
    public CameraHost getCameraHost() {
        // The host is created once per activity, and creating it starts a medication scan session.
        if (mCameraHost == null) {
            final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
            // The session starts only when the host is first made, so later calls reuse one host
            // and one session for the life of the activity.
            scanSessionManager.startSession(ScanSession.Type.MEDICATION_SCAN);
            final MedicationsScanCameraHost host = new MedicationsScanCameraHost(this, scanSessionManager);
            host.cameraId = ScanCameraHostUtils.getCameraId();
            mCameraHost = host;
        }
        return mCameraHost;
    }

    @Override
    public String getDisabledFeatureString() {
        // This is the medication wording of the message shown when the capture feature is
        // disabled.
        return getString(R.string.capture_shot_multi_window_disabled_medication);
    }
}
