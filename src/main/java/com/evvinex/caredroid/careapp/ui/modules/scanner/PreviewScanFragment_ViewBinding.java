/*
 * Binds PreviewScanFragment's image and quality-message views and handles its retake button. A
 * retake click removes the fragment's current scan from the active scan session, then tells the
 * host to close the preview through onFinishPreviewScanViewAsked. unbind nulls the bound fields
 * and detaches the listener; a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.walmart.caredroid.R;

public class PreviewScanFragment_ViewBinding implements Unbinder {
  public PreviewScanFragment target;

  /**
   * Kept only so unbind can remove the retake button's click listener.
   */
  public View viewRetakeButton;

  public PreviewScanFragment_ViewBinding(final PreviewScanFragment target, View source) {
    this.target = target;

    View view;
    target.mScanImageView = Utils.findRequiredViewAsType(source, R.id.preview_scan_view_image, "field 'mScanImageView'", ImageView.class);
    target.mQualityMsgView = Utils.findRequiredViewAsType(source, R.id.preview_scan_quality_message, "field 'mQualityMsgView'", ComponentSpannableTextView.class);
    view = Utils.findRequiredView(source, R.id.preview_scan_retake_bton, "method 'onRetakeButtonClickAsked'");
    viewRetakeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The scan is removed from the session before the host is told to close the preview. It
        // reads target.mScanInfo at click time.
        ScanSessionManager.get(target.getActivity()).mSession.removeScan(target.mScanInfo);
        target.mCallback.onFinishPreviewScanViewAsked();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewScanFragment target = this.target;
    // A null target means unbind already ran, so repeated calls fail instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanImageView = null;
    target.mQualityMsgView = null;

    viewRetakeButton.setOnClickListener(null);
    viewRetakeButton = null;
  }
}
