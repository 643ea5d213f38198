/*
 * Binds the dialog fragment's radio group from the source view on construction and releases it on
 * unbind, which throws if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public final class TrackingPrintSelectorDialogFragment_ViewBinding implements Unbinder {
  public TrackingPrintSelectorDialogFragment target;

  public TrackingPrintSelectorDialogFragment_ViewBinding(TrackingPrintSelectorDialogFragment target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_selector_dialog_bton_group, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    TrackingPrintSelectorDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the reference lets the dialog's view tree be released while the fragment object
    // lives on.
    target.radioGroup = null;
  }
}
