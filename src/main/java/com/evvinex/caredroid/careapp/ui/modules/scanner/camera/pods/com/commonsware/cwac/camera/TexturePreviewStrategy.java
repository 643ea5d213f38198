/*
 * Shows camera preview through a TextureView and forwards its texture lifecycle to the owning
 * CameraView. The listener set in the constructor stores the SurfaceTexture when it becomes
 * available, and attach later hands that texture to the Camera. Availability notifies creation and
 * starts preview setup in one step, a size change stops any running preview before setting up
 * again, and destruction notifies CameraView.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * Show camera output using a TextureView.
 */
@TargetApi(14)
public class TexturePreviewStrategy
   implements PreviewStrategy, TextureView.SurfaceTextureListener {
   public final CameraView   cameraView;
   public       TextureView  widget  = null;
   /**
    * Null until onSurfaceTextureAvailable runs, so attach passes null if it is called earlier.
    */
   public       SurfaceTexture surface = null;

   /**
    * Constructor.
    *
    * @param cameraView the CameraView to be wrapped around the
    *                   TextureView
    */
   public TexturePreviewStrategy(CameraView cameraView) {
      this.cameraView = cameraView;
      widget = new TextureView(cameraView.getContext());
      widget.setSurfaceTextureListener(this);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public View getWidget() {
      return (widget);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void attach(Camera camera) throws IOException {
      camera.setPreviewTexture(surface);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                         int width, int height) {
      // Stored first, so an attach made from the two calls below uses this texture.
      this.surface = surface;
      cameraView.previewCreated();
      cameraView.initPreview();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      cameraView.previewDestroyed();

      // Returning true tells TextureView to release the texture itself once this method returns.
      return (true);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                           int width, int height) {
      if (cameraView.inPreview) {
         cameraView.stopPreview();
      }

      cameraView.initPreview();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      // no-op
   }
}
