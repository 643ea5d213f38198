/*
 * Binds the upload edit fragment's photo root, photo view and text field, and attaches a click
 * handler to the photo delete button. The handler clears the draft's media and refreshes the
 * screen. unbind nulls the fields and detaches the handler.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.walmart.caredroid.R;

public class UploadEditFragment_ViewBinding implements Unbinder {
  public UploadEditFragment target;

  /**
   * Holds the delete button so unbind can remove its click listener.
   */
  public View view7f0a06d9;

  public UploadEditFragment_ViewBinding(final UploadEditFragment target, View source) {
    this.target = target;

    View view;
    target.mPhotoRoot = Utils.findRequiredView(source, R.id.module_upload_edit_photo_root, "field 'mPhotoRoot'");
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.module_upload_edit_photo, "field 'mPhotoView'", ImageView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_upload_edit, "field 'mEditView'", ClearEditText.class);

    view = Utils.findRequiredView(source, R.id.module_upload_edit_photo_delete_bton, "method 'onDeleteMediaButtonClicked'");
    view7f0a06d9 = view;
    // A DebouncingOnClickListener drops rapid repeat taps, so one burst of taps clears the media
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // On a delete click, the draft's original file is deleted first, then its local path, file
      // name and file type are set to null.
      @Override
      public void doClick(View clicked) {
        ((Upload) target.mDraft).deleteOriginalFile(target.getActivity());
        ((Upload) target.mDraft).setUploadLocalFilePath(null);
        ((Upload) target.mDraft).setUploadFileName(null);
        ((Upload) target.mDraft).setUploadFileType(null);
        // Called only after the draft fields are cleared, so the refreshed UI shows no attached
        // media.
        target.refreshMediaFields();
      }
    });
  }

  @Override
  public void unbind() {
    UploadEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoRoot = null;
    target.mPhotoView = null;
    target.mEditView = null;

    // Removing the listener stops the button from keeping a reference to the fragment after
    // unbinding.
    view7f0a06d9.setOnClickListener(null);
    view7f0a06d9 = null;
  }
}
