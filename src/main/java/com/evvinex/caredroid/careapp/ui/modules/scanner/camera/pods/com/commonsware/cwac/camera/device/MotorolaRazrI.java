package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.device;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleDeviceProfile;

/**
 * Profile for the MOTO RAZR i.
 */
public class MotorolaRazrI extends SimpleDeviceProfile
{
}
