/*
 * Callback contract between a camera view and the screen hosting it. Because it extends
 * Camera.AutoFocusCallback, the host receives the focus results the view passes on.
 * Implementations supply setup choices (front camera use, parameter changes) and are told about
 * failures and whether auto-focus is available.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * What the camera view asks of the screen that hosts it: how to set the camera up, and where to
 * report auto-focus and failures. {@link SimpleCameraHost} is the default implementation.
 */
public interface CameraHost extends Camera.AutoFocusCallback {

    /**
     * Why the camera could not be used.
     */
    enum FailureReason {
        NO_CAMERAS_REPORTED(1),
        UNKNOWN(2),
        START_PREVIEW_FAILED(3);

        /**
         * A fixed numeric code for each reason, independent of declaration order.
         */
        public final int value;

        FailureReason(int value) {
            this.value = value;
        }
    }

    /**
     * Whether the preview may use the camera's recording hint, as the device profile tells.
     */
    enum RecordingHint {
        STILL_ONLY,
        VIDEO_ONLY,
        ANY,
        NONE
    }

    RecordingHint getRecordingHint();

    /**
     * Called when the camera could not be opened or its preview not started.
     */
    void onCameraFail(FailureReason reason);

    /**
     * Called once the camera is known to support auto-focus.
     */
    void autoFocusAvailable();

    /**
     * Called once the camera is known not to support auto-focus.
     */
    void autoFocusUnavailable();

    /**
     * Lets the host change the preview parameters before they are applied.
     */
    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    /**
     * CameraView opens the first camera whose facing matches this answer.
     */
    boolean useFrontFacingCamera();
}
