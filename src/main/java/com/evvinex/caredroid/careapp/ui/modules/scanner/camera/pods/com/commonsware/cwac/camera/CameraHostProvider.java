/*
 * Lets a context supply the CameraHost that camera views and fragments look up.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * Provides the {@link CameraHost} of a camera screen (the capture activity hosting the scan fragment).
 */
public interface CameraHostProvider {

    CameraHost getCameraHost();
}
