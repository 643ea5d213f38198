/*
 * Base camera fragment that gets its BaseScanCameraHost from the scan callback in onCreate and
 * keeps the current CameraView and Camera. setupCamera caches them and clears any one-shot preview
 * callback. unsetCamera marks the fragment uninitialized, stops manual auto-focus and clears both
 * the one-shot and the buffered preview callbacks. Subclasses supply the cancel flow and the
 * scanner results.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent.ScannerResults;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHostProvider;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;

/**
 * Base camera fragment for document or picture scanning screens.
 */
public abstract class BaseScanFragment extends CameraFragment {

    public static final String TAG = BaseScanFragment.class.getCanonicalName();

    public BaseScanCameraHost mCameraHost;

    public boolean mInitialized;

    public CameraView mCameraView;
    public Camera mCamera;

    /**
     * Starts as FALLBACK, whose getCameraHost returns null, so the real callback must be set
     * before onCreate for mCameraHost to be non-null.
     */
    public ScanCallback mScanCallback = ScanCallback.FALLBACK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the callback's host to be a BaseScanCameraHost or null.
        mCameraHost = (BaseScanCameraHost) mScanCallback.getCameraHost();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public abstract Uri onScanSessionCancelled();

    public abstract void onScanSessionCancelContinued();

    public abstract Uri onScanSessionCancelConfirmed();

    /**
     * Does nothing until setupCamera has stored a camera; exceptions from the camera are
     * swallowed.
     */
    public void setCameraCallback(Camera.PreviewCallback previewCallback) {
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(previewCallback);
            } catch (Exception e) {
            }
        }
    }

    public void setupCamera(CameraView cameraView) {
        try {
            mCameraView = cameraView;

            mCamera = cameraView.getCamera();
            // Clears any one-shot preview callback left on the camera, so no stale callback fires.
            setCameraCallback(null);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to setupCamera()", e);
        }
    }

    public void unsetCamera() {
        mInitialized = false;

        // Stops the focus loop before the callbacks are cleared; it uses the view stored by
        // setupCamera, which may be null.
        mCameraHost.stopAutoFocus(mCameraView);
        setCameraCallback(null);
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallbackWithBuffer(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public Uri getUri() {
        // Without arguments this returns Uri.EMPTY; if the arguments lack the URI key,
        // getParcelable yields null instead.
        return getArguments() != null ? getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    public ScannerResults getScannerResults() {
        return null;
    }

    public interface ScanCallback extends ModuleCallback, CameraHostProvider {

        void onFinishAsked(ScannerResults results);

        void onFinishActionAsked(Uri uri, ScannerResults results);

        void onFinishCancelledAsked(Uri uri);

        /**
         * No-op callback whose host is null, so a fragment without a real callback neither crashes
         * nor reacts.
         */
        static final ScanCallback FALLBACK = new ScanCallback() {

            @Override
            public CameraHost getCameraHost() {
                return null;
            }

            @Override
            public void onFinishAsked(ScannerResults scanResults) {

            }

            @Override
            public void onFinishActionAsked(Uri callbackUri, ScannerResults scanResults) {

            }

            @Override
            public void onFinishCancelledAsked(Uri callbackUri) {

            }

            @Override
            public void onModuleActionAsked(Uri screenUri) {

            }
        };

    }

}
