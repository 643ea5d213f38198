/*
 * Names why the scanner camera failed and keeps the underlying exception when there is one; the
 * factories cover a busy camera, a missing camera and a failed preview start.
 */
package com.evvinex.caredroid.careapp.events.ui;

/**
 * Posted when the scanner's camera cannot be used, with the kind of failure.
 */
public class CameraServiceEvent {

    /**
     * PERMISSION and CRITICAL have no factory method, so only the public constructor can produce
     * them.
     */
    public enum FailureType {
        CAMERA_EVENT_FAILED_BUSY,
        CAMERA_EVENT_FAILED_NOT_AVAILABLE,
        CAMERA_EVENT_FAILED_DISPATCH_TO_USER,
        CAMERA_EVENT_FAILED_PERMISSION,
        CAMERA_EVENT_FAILED_CRITICAL
    }

    /**
     * Set on every event built through a factory.
     */
    public final FailureType mFailureType;
    public final Exception mException;

    public CameraServiceEvent(FailureType failureType, Exception exception) {
        mFailureType = failureType;
        mException = exception;
    }

    public static CameraServiceEvent cameraBusy(Exception exception) {
        return new CameraServiceEvent(FailureType.CAMERA_EVENT_FAILED_BUSY, exception);
    }

    /**
     * No exception is attached, so mException is null for this type.
     */
    public static CameraServiceEvent cameraNotAvailable() {
        return new CameraServiceEvent(FailureType.CAMERA_EVENT_FAILED_NOT_AVAILABLE, null);
    }

    /**
     * The preview could not start: the failure is handed to the screen, which tells the user.
     */
    public static CameraServiceEvent cameraStartPreviewFailed(Exception exception) {
        return new CameraServiceEvent(FailureType.CAMERA_EVENT_FAILED_DISPATCH_TO_USER, exception);
    }

    @Override
    public String toString() {
        return "CameraServiceEvent{mFailureType=" + mFailureType + ", mException=" + mException + '}';
    }
}
