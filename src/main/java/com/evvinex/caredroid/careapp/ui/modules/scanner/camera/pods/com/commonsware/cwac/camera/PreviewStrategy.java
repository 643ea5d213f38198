/*
 * Contract for a preview widget that a Camera can be attached to as its output.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

public interface PreviewStrategy {
  View getWidget();
  void attach(Camera camera) throws IOException;
}
