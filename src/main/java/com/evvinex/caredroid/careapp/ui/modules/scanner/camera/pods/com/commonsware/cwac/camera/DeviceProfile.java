package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * Camera quirks of one device model; see {@link SimpleDeviceProfile}.
 */
public abstract class DeviceProfile {
}
