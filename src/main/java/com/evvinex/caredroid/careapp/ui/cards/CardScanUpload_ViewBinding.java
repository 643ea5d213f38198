/*
 * Wires a CardScanUpload instance to its inflated layout. The constructor finds the root, preview
 * image, label, progress bar and next-scan button by id, stores them in the target's fields, and
 * attaches a click handler to the button. The handler reads the target's medication settings and
 * scanner state only at click time, so those fields must be set before the user taps. unbind() may
 * run only once after the constructor; a second call throws because target is cleared first.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.walmart.caredroid.R;

public class CardScanUpload_ViewBinding implements Unbinder {
  public CardScanUpload target;

  public View viewScanMedsButton;

  /**
   * Utils.findRequiredView throws when an id is absent from source, naming the quoted field in the
   * message, so any layout bound here must contain all five ids.
   */
  public CardScanUpload_ViewBinding(final CardScanUpload target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredView(source, R.id.card_scan_upload_root, "field 'mRootView'");
    target.mScanUploadPreview = Utils.findRequiredViewAsType(source, R.id.card_scan_upload_image, "field 'mScanUploadPreview'", ImageView.class);
    target.mScanUploadLabel = Utils.findRequiredViewAsType(source, R.id.card_scan_upload_label, "field 'mScanUploadLabel'", TextView.class);
    target.mScanUploadProgress = Utils.findRequiredViewAsType(source, R.id.card_scan_upload_progress, "field 'mScanUploadProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.card_scan_uploading_action_next_meds_scan, "field 'mScanMedsButton' and method 'onScanMedsClickAsked'");
    target.mScanMedsButton = Utils.castView(view, R.id.card_scan_uploading_action_next_meds_scan, "field 'mScanMedsButton'", TextView.class);
    // The button view is kept in its own field so unbind() can still detach its listener after the
    // target's field has been nulled.
    viewScanMedsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        CardScanUpload upload = target;
        MedicationLocalSettings settings = upload.mSettings;
        // Open the medication scanner when the camera and scanner are available, else the add form
        if (settings != null && !settings.isCameraNotAvailable()
            && upload.mCardStateLoader.mCheckMedicationScannerActive.mMedicationScannerActivate) {
          // Both branches build a URI for the same person on the medications entity; only the
          // action differs, scan versus add.
          upload.mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
              .forPerson(upload.getUri()).on("medications").build());
        } else {
          upload.mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
              .forPerson(upload.getUri()).on("medications").build());
        }
      }
    });
  }

  @Override
  public void unbind() {
    CardScanUpload target = this.target;
    // target is cleared before the field resets, so a repeated unbind() fails at this check
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanUploadPreview = null;
    target.mScanUploadLabel = null;
    target.mScanUploadProgress = null;
    target.mScanMedsButton = null;

    viewScanMedsButton.setOnClickListener(null);
    viewScanMedsButton = null;
  }
}
