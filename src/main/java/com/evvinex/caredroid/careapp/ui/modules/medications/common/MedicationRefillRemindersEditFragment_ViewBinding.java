/*
 * Binds the fragment's four reminder views and wires their click handling, then releases both in
 * unbind. The add button and the reminder text both open the editor through
 * refillReminderAddButtonClicked. The delete icon removes a reminder that was only created locally
 * right away; for any other reminder it passes ensureEdition and asks the user to confirm first.
 * Each listener is a DebouncingOnClickListener, which ignores clicks that arrive in quick
 * succession.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.walmart.caredroid.R;

public class MedicationRefillRemindersEditFragment_ViewBinding implements Unbinder {
  public MedicationRefillRemindersEditFragment target;

  /**
   * The three clickable views are kept here so that unbind can clear their listeners.
   */
  public View view7f0a07bb;

  public View view7f0a07b8;

  public View view7f0a07b6;

  @UiThread
  public MedicationRefillRemindersEditFragment_ViewBinding(
      final MedicationRefillRemindersEditFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the layout lacks the id, so every
    // view named here must exist in the fragment's layout.
    view = Utils.findRequiredView(source, R.id.refill_reminders_edit_button, "field 'mRefillReminderAddButton' and method 'refillReminderAddButtonClicked'");
    target.mRefillReminderAddButton = Utils.castView(view, R.id.refill_reminders_edit_button, "field 'mRefillReminderAddButton'", TextView.class);
    view7f0a07bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refillReminderAddButtonClicked();
      }
    });
    target.mRefillReminderTextContainer = Utils.findRequiredViewAsType(source, R.id.refill_reminder_edit_text_container, "field 'mRefillReminderTextContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.refill_reminder_edit_text, "field 'mRefillReminderText' and method 'refillReminderAddButtonClicked'");
    target.mRefillReminderText = Utils.castView(view, R.id.refill_reminder_edit_text, "field 'mRefillReminderText'", TextView.class);
    view7f0a07b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refillReminderAddButtonClicked();
      }
    });
    // The delete icon only gets a listener; deletion itself is decided in the listener below.
    view = Utils.findRequiredView(source, R.id.refill_reminder_delete_icon, "field 'mRefillReminderDeleteIcon' and method 'deleteRefillReminderClicked'");
    target.mRefillReminderDeleteIcon = Utils.castView(view, R.id.refill_reminder_delete_icon, "field 'mRefillReminderDeleteIcon'", ImageView.class);
    view7f0a07b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        MedicationRefillRemindersEditFragment fragment = target;
        // A reminder that was never saved is dropped without confirmation and without the
        // ensureEdition check.
        if (fragment.mRefillReminderEdit.mState == State.Operation.CREATED) {
          fragment.deleteRefillReminder();
        } else if (fragment.ensureEdition(fragment.mRefillReminderEdit)) {
          FragmentActivity activity = fragment.getActivity();
          ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(activity);
          // The confirmation dialog is titled with the reminder's recurrence text, built from the
          // rule of the stored event.
          String refillReminderDisplayText = fragment.getRefillReminderDisplayText(fragment.mRefillReminderEdit.mCalendarEvent.getRRule());
          builder.setTitle(refillReminderDisplayText);
          builder.setMessage(R.string.reminder_dialog_delete_msg);
          builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // Only OK deletes; Cancel just dismisses, and the edit state is left untouched.
              target.deleteRefillReminder();
            }
          });
          builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
            }
          });
          builder.create().show();
        }
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicationRefillRemindersEditFragment target = this.target;
    // A second unbind is rejected, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefillReminderAddButton = null;
    target.mRefillReminderTextContainer = null;
    target.mRefillReminderText = null;
    target.mRefillReminderDeleteIcon = null;

    // The listeners are removed so the views no longer reference the fragment once it is unbound.
    view7f0a07bb.setOnClickListener(null);
    view7f0a07bb = null;
    view7f0a07b8.setOnClickListener(null);
    view7f0a07b8 = null;
    view7f0a07b6.setOnClickListener(null);
    view7f0a07b6 = null;
  }
}
