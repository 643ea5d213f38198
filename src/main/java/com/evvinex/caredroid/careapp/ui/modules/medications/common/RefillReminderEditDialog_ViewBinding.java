/*
 * Wires RefillReminderEditDialog to its layout. The constructor looks up the four required form
 * fields, stores them in the dialog, and then installs click handlers on the done and cancel
 * buttons. The done handler closes the keyboard, reports the chosen values to the dialog's
 * mListener if one is set, and dismisses; cancel only dismisses. unbind reverses all of this and
 * may be called only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.walmart.caredroid.R;

public class RefillReminderEditDialog_ViewBinding implements Unbinder {
  public RefillReminderEditDialog target;

  public View doneView;

  public View cancelView;

  @UiThread
  public RefillReminderEditDialog_ViewBinding(final RefillReminderEditDialog target,
      View source) {
    this.target = target;

    View view;
    target.mDatePicker = Utils.findRequiredViewAsType(source, R.id.dialog_refill_reminder_date, "field 'mDatePicker'", ComponentFormFieldDatePicker.class);
    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.dialog_refill_reminder_time, "field 'mTimePicker'", ComponentFormFieldTimePicker.class);
    target.mRecurrenceSpinner = Utils.findRequiredViewAsType(source, R.id.refill_reminder_and_then_every_spinner, "field 'mRecurrenceSpinner'", ComponentFormFieldSpinner.class);
    target.mRemarksView = Utils.findRequiredViewAsType(source, R.id.refill_reminder_remarks, "field 'mRemarksView'", ComponentFormFieldMultilineLineSentence.class);
    view = Utils.findRequiredView(source, R.id.refill_reminder_done, "method 'doneClicked'");
    doneView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after a previous one, so a double
    // tap cannot report or dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        ViewGroupUtilsApi14.closeKeyboardWithDelay(target.getActivity());
        // With no listener the chosen values are dropped, but the dialog is still dismissed below.
        if (target.mListener != null) {
          String rrule = target.mRrule;
          // A spinner selection overrides the rule the dialog was opened with
          String selectedRrule = !TextUtils.isEmpty(target.mRecurrenceSpinner.getSelectedItem())
              ? target.mDisplayStringToRruleMap.get(target.mRecurrenceSpinner.getSelectedItem()) : rrule;
          // Any selected text that is not a key of mDisplayStringToRruleMap makes the lookup
          // return null, and null is then passed to the listener as the rule.
          target.mListener.onDoneClicked(target.mDatePicker.getDate(), target.mTimePicker.getLocalTime(), selectedRrule,
              target.mRemarksView.getText().toString());
        }
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.refill_reminder_cancel, "method 'cancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.dismiss();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    RefillReminderEditDialog target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatePicker = null;
    target.mTimePicker = null;
    target.mRecurrenceSpinner = null;
    target.mRemarksView = null;

    // Listeners are removed so the views stop holding the anonymous handlers, which reference the
    // dialog.
    doneView.setOnClickListener(null);
    doneView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
