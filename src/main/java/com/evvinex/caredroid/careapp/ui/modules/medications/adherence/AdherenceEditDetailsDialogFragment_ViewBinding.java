/*
 * Wires the dialog fragment's view fields to views in an inflated layout and later clears them.
 * The constructor looks up each view by resource id under the given root and assigns it to the
 * matching field on the target, so the fragment can use those fields as soon as construction
 * returns. unbind releases them and may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDecimal;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.walmart.caredroid.R;

public class AdherenceEditDetailsDialogFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only while bindings are live; unbind sets it to null, which is how a
   * repeated unbind is detected.
   */
  public AdherenceEditDetailsDialogFragment target;

  public AdherenceEditDetailsDialogFragment_ViewBinding(
      AdherenceEditDetailsDialogFragment target, View source) {
    this.target = target;

    // Every lookup is required: Butter Knife's helper throws if the id is absent under source or
    // the view is not of the given class, and the quoted text names the field in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.adherence_edit_med_name, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.adherence_edit_med_sub_heading, "field 'mSubTitle'", TextView.class);
    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.adherence_edit_time_picker, "field 'mTimePicker'", ComponentFormFieldTimePicker.class);
    target.mQuantityView = Utils.findRequiredViewAsType(source, R.id.adherence_edit_quantity, "field 'mQuantityView'", ComponentFormFieldDecimal.class);
    target.mUnitSpinner = Utils.findRequiredViewAsType(source, R.id.adherence_edit_unit, "field 'mUnitSpinner'", ComponentFormFieldSpinner.class);
    target.mCheckboxContainer = Utils.findRequiredViewAsType(source, R.id.adherence_edit_checkbox_container, "field 'mCheckboxContainer'", LinearLayout.class);
    target.mDefaultQuantityCheckbox = Utils.findRequiredViewAsType(source, R.id.adherence_edit_quantity_checkbox, "field 'mDefaultQuantityCheckbox'", CheckBox.class);
    target.mSkippedSwitch = Utils.findRequiredViewAsType(source, R.id.adherence_edit_skipped_switch, "field 'mSkippedSwitch'", SwitchCompat.class);
    target.mSkippedText = Utils.findRequiredViewAsType(source, R.id.adherence_edit_skipped_text, "field 'mSkippedText'", TextView.class);
  }

  @Override
  public void unbind() {
    AdherenceEditDetailsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled; together with the check above, this makes any second
    // call throw instead of silently repeating the work.
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mTimePicker = null;
    target.mQuantityView = null;
    target.mUnitSpinner = null;
    target.mCheckboxContainer = null;
    target.mDefaultQuantityCheckbox = null;
    target.mSkippedSwitch = null;
    target.mSkippedText = null;
  }
}
