/*
 * Card scanning screen built on BaseCaptureActivity. onCreate locks a landscape orientation before
 * the base setup runs. getCameraHost lazily builds a full-bleed card camera host and starts an
 * insurance or ID card scan session on first use. addScanFragment reuses a fragment found by tag
 * or creates a CardScanFragment, wires its callback to this activity and places it at the capture
 * anchor.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.CZDeviceProfile;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.walmart.caredroid.R;

/**
 * CardCaptureActivity
 * Specialized capture activity for cards
 */
public final class CardCaptureActivity extends BaseCaptureActivity {

    @Override
    public void addScanFragment() {
        // The person URI comes from the launching intent and is only used when a new fragment is
        // created.
        final Uri personUri = getIntent().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
        // Fragment reference
        mScanFragment = (BaseScanFragment) getSupportFragmentManager().findFragmentByTag(TAG_SCAN_FRAGMENT);
        // Create new fragment
        if (mScanFragment == null) {
            // Creation happens only when no fragment with the tag exists, such as on first launch.
            mScanFragment = CardScanFragment.newInstance(personUri);
        }
        // Receive the scan callbacks
        mScanFragment.mScanCallback = this;
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // Fragments add
        transaction.replace(R.id.capture_scan_fragment_anchor, mScanFragment, TAG_SCAN_FRAGMENT);
        commitSafely(this, transaction, true);
    }

    @NonNull
    @Override
    public CameraHost getCameraHost() {
        // Lazy: the session starts only on the first call, and later calls return the same host
        // without restarting it.
        if (mCameraHost == null) {
            final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
            scanSessionManager.startSession(ScanSession.Type.INSURANCE_OR_ID_CARD_SCAN);
            final CardScanCameraHost host = new CardScanCameraHost(this, scanSessionManager);
            // A full-bleed preview is specific to card scanning.
            host.useFullBleedPreview = true; // Card Scan specificity
            host.cameraId = ScanCameraHostUtils.getCameraId();
            mCameraHost = host;
        }
        return mCameraHost;
    }

    @Override
    public String getDisabledFeatureString() {
        // Text for the multi-window prompt, which the base onResume shows instead of adding the
        // scan fragment.
        return getString(R.string.capture_shot_multi_window_disabled_card);
    }

    @Override
    @CallSuper
    public void onCreate(final Bundle savedInstanceState) {
        // Custom orientation (eg: reverse landscape)
        if (CZDeviceProfile.getInstance(this).mFlipLandscapeOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The orientation is requested before the base onCreate reads the scanner type and sets
        // the window flags.
        super.onCreate(savedInstanceState);
    }
}
