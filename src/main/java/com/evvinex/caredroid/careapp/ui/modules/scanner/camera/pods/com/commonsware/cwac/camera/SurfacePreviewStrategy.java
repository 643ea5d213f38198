/*
 * Shows camera preview through a SurfaceView and relays its surface lifecycle to the owning
 * CameraView. The constructor registers this object as the holder callback, so surface creation
 * calls previewCreated, each size or format change calls initPreview, and destruction calls
 * previewDestroyed. attach points the Camera at the same holder the callbacks come from.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Show camera output using a SurfaceView.
 */
public class SurfacePreviewStrategy implements PreviewStrategy, SurfaceHolder.Callback {
   public final CameraView  cameraView;
   public       SurfaceView preview        = null;
   public       SurfaceHolder previewHolder = null;

   /**
    * Constructor.
    *
    * @param cameraView the widget to be wrapped
    */
   public SurfacePreviewStrategy(CameraView cameraView) {
      this.cameraView = cameraView;
      preview = new SurfaceView(cameraView.getContext());
      previewHolder = preview.getHolder();
      // Push buffers is the surface type older Android versions need for camera preview on a
      // SurfaceView; newer versions set it automatically.
      previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      previewHolder.addCallback(this);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public View getWidget() {
      return (preview);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void attach(Camera camera) throws IOException {
      camera.setPreviewDisplay(previewHolder);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width,
                              int height) {
      // Runs on every change, including the first one that follows creation, so preview setup is
      // repeated on each resize.
      cameraView.initPreview();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      cameraView.previewCreated();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      cameraView.previewDestroyed();
   }
}
