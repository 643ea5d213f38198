/*
 * Carries one mutable recording hint, which is NONE until a subclass or caller sets another.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * Device profile holding the recording hint a {@link SimpleCameraHost} hands to the camera; a device
 * model with quirks extends it.
 */
public class SimpleDeviceProfile extends DeviceProfile {

    public CameraHost.RecordingHint recordingHint = CameraHost.RecordingHint.NONE;
}
