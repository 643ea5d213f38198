/*
 * Manages one legacy Camera inside a view group. onResume opens a camera and adds a preview widget
 * once; previewCreated and initPreview bind and start the preview once both the camera and the
 * widget exist; onPause stops and releases the camera. inPreview tracks whether the preview runs
 * and previewReady whether the widget's surface exists, so the callbacks may arrive in either
 * order. Failures go to the host rather than being thrown.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the CWAC camera view: the device camera is a piece of hardware, so this plain view
 * only does what lets the scan screens run. When its host asks for it, it opens the first (or the
 * front-facing) camera the system reports and runs its preview in the widget of a preview strategy;
 * when the system reports no camera, or opening it fails, it tells the host and stays empty.
 */
public class CameraView extends ViewGroup implements Camera.AutoFocusCallback {

    public Camera camera;
    public boolean inPreview;
    public CameraHost host;
    public PreviewStrategy previewStrategy;
    public boolean previewReady;

    public CameraView(final Context context) {
        super(context);
        takeHostFrom(context);
    }

    public CameraView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        takeHostFrom(context);
    }

    public CameraView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        takeHostFrom(context);
    }

    /** The capture screen that inflates this view provides its host (see {@link CameraHostProvider}). */
    private void takeHostFrom(Context context) {
        // Walks down through ContextWrapper layers, because a view inflated in a wrapped or themed
        // context does not see the activity directly.
        while (context instanceof ContextWrapper && !(context instanceof CameraHostProvider)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof CameraHostProvider) {
            host = ((CameraHostProvider) context).getCameraHost();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraHost getHost() {
        return host;
    }

    public void setHost(final CameraHost host) {
        this.host = host;
    }

    /**
     * Opens the camera and adds the preview widget; called when the hosting screen resumes.
     */
    public void onResume() {
        // Without a host there is nowhere to report failure, and an open camera means resume has
        // already run.
        if (host == null || camera != null) {
            return;
        }
        final int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        // Falls back to camera 0 when no camera matches the host's facing, so a back-only device
        // still opens a camera for a front-facing request.
        int cameraId = 0;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            final boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (front == host.useFrontFacingCamera()) {
                cameraId = i;
                break;
            }
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable.
            camera = Camera.open(cameraId);
        } catch (final RuntimeException e) {
            host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        if (previewStrategy == null) {
            // The strategy is created once and kept across pause and resume, so its widget is
            // added only once.
            previewStrategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    ? new TexturePreviewStrategy(this) : new SurfacePreviewStrategy(this);
            addView(previewStrategy.getWidget());
        }
        // If the surface already exists, as after a pause, the new camera is bound and started
        // now, because no creation callback will come.
        if (previewReady) {
            previewCreated();
            initPreview();
        }
    }

    /**
     * Stops the preview and releases the camera; called when the hosting screen pauses.
     */
    public void onPause() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The preview widget is ready: the camera's output is bound to it. */
    public void previewCreated() {
        // Set before the camera check, so a later onResume knows it can bind at once.
        previewReady = true;
        if (camera != null) {
            try {
                previewStrategy.attach(camera);
            } catch (final Exception e) {
                host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            }
        }
    }

    /** The preview widget is gone. */
    public void previewDestroyed() {
        previewReady = false;
        // Losing the surface also releases the camera.
        onPause();
    }

    /** Starts the preview with the host's adjusted parameters. */
    public void initPreview() {
        // Guards against starting twice; only stopPreview clears inPreview.
        if (camera == null || inPreview) {
            return;
        }
        try {
            camera.setParameters(host.adjustPreviewParameters(camera.getParameters()));
            camera.startPreview();
            inPreview = true;
            // Auto-focus is reported available whenever the preview starts, without checking the
            // camera's focus modes.
            host.autoFocusAvailable();
        } catch (final RuntimeException e) {
            host.onCameraFail(CameraHost.FailureReason.START_PREVIEW_FAILED);
        }
    }

    public void stopPreview() {
        if (camera != null && inPreview) {
            // The flag is cleared first, and the host hears that focus is unavailable before the
            // camera stops.
            inPreview = false;
            host.autoFocusUnavailable();
            camera.stopPreview();
        }
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        if (host != null) {
            host.onAutoFocus(success, camera);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Every child fills the whole view; no aspect-ratio fitting is done here.
            child.layout(0, 0, r - l, b - t);
        }
    }
}
