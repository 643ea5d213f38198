package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

/**
 * Simple implementation of CameraHost that provides answers to questions that
 * the library needs answered, where possible.
 */
public class SimpleCameraHost implements CameraHost {
  /**
   * Application context.
   */
  public Context ctxt = null;
  public int cameraId = -1;
  /**
   * Profile for the current device.
   */
  public DeviceProfile profile = null;
  /**
   * Caches the recording hint taken from the device profile.
   */
  public RecordingHint recordingHint = null;
  /**
   * Should a front-facing camera be used, if available?
   */
  public boolean useFrontFacingCamera = false;
  /**
   * Should a full-bleed preview be used?
   */
  public boolean useFullBleedPreview = true;

  /**
   * Constructor for SimpleCameraHost.
   *
   * @param _ctxt any Context, used to get at the application context
   */
  public SimpleCameraHost(Context _ctxt) {
    // Keeps the application context, not the one passed in, so the host does not hold a
    // shorter-lived context such as an activity.
    ctxt = _ctxt.getApplicationContext();
  }

  /**
   * Returns the recording hint of the device profile, caching it; a hint of
   * NONE is turned into ANY.
   */
  public RecordingHint getRecordingHint() {
    // Computed once; later changes to profile are not seen unless recordingHint is set back to
    // null.
    if (recordingHint == null) {
      // profile must be set to a SimpleDeviceProfile before the first call, or the cast or the
      // field access throws.
      recordingHint = ((SimpleDeviceProfile)profile).recordingHint;

      if (recordingHint == RecordingHint.NONE) {
        recordingHint = RecordingHint.ANY;
      }
    }

    return (recordingHint);
  }

  /**
   * {@inheritDoc}
   * <p/>
   * This implementation logs the failure and does nothing else.
   */
  @Override
  public void onCameraFail(FailureReason reason) {
    // Only the numeric value of the reason is logged, not its name.
    Log.e("CWAC-Camera", String.format("Camera access failed: %d",
        reason.value));
  }

  /**
   * {@inheritDoc}
   * <p/>
   * This implementation does nothing.
   */
  @Override
  public void autoFocusAvailable() {
  }

  /**
   * {@inheritDoc}
   * <p/>
   * This implementation does nothing.
   */
  @Override
  public void autoFocusUnavailable() {
    // unused
  }

  @TargetApi(16)
  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    // unused
  }


  /**
   * {@inheritDoc}
   * <p/>
   * This implementation does nothing.
   */
  @Override
  public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
    // Returns the same object unchanged; subclasses can adjust it and return it.
    return (parameters);
  }

  /**
   * Determine if the host wants us using a front-facing camera. Note that
   * a device may lack such a camera, so checking the result of this method
   * is not sufficient to assume this camera is pointed the right way.
   *
   * @return true if we should use the front-facing camera, false otherwise
   */
  public boolean useFrontFacingCamera() {
    return (useFrontFacingCamera);
  }
}
