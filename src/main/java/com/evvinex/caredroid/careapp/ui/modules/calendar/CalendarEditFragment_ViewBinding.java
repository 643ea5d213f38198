/*
 * Binds CalendarEditFragment's view fields to views found by id in the source layout and wires
 * click handlers on three of them. Required lookups fail at once if an id is missing or a view has
 * the wrong type, and the message names the field. The three clickable views are also kept here so
 * unbind can detach their listeners after the fragment's fields are nulled. unbind may run only
 * once, because a second call throws IllegalStateException. The listeners extend ButterKnife's
 * DebouncingOnClickListener, which ignores rapid repeat clicks.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.ComponentFormFieldAddressLine1;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldButton;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.walmart.caredroid.R;

public class CalendarEditFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that null is what marks the bindings as cleared.
   */
  public CalendarEditFragment target;

  /**
   * These three views are held only so unbind can remove their click listeners.
   */
  public View viewAssignedText;
  public View viewAssignedBeloved;
  public View viewCantRemind;

  public CalendarEditFragment_ViewBinding(final CalendarEditFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, while findRequiredViewAsType also checks the
    // view's class.
    target.mFromRow = Utils.findRequiredView(source, R.id.module_calendar_edit_from_row, "field 'mFromRow'");
    target.mStartDateBton = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_start_date, "field 'mStartDateBton'", ComponentFormFieldDatePicker.class);
    target.mStartTimeBton = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_start_time, "field 'mStartTimeBton'", ComponentFormFieldTimePicker.class);
    target.mToRow = Utils.findRequiredView(source, R.id.module_calendar_edit_to_row, "field 'mToRow'");
    target.mEndDateBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_end_date, "field 'mEndDateBton'", ComponentFormFieldDatePicker.class);
    target.mEndTimeBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_end_time, "field 'mEndTimeBton'", ComponentFormFieldTimePicker.class);
    target.mRruleBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_rrule, "field 'mRruleBton'", ComponentFormFieldButton.class);
    target.mRruleNotAllowed = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_rrule_no_allowed_label, "field 'mRruleNotAllowed'", ComponentSpannableTextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_title, "field 'mTitle'", ComponentFormFieldSingleLineSentence.class);
    target.mLocation = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_location, "field 'mLocation'", ComponentFormFieldAddressLine1.class);
    target.mDescription = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_description, "field 'mDescription'", ComponentFormFieldMultilineLineSentence.class);
    view = Utils
        .findRequiredView(source, R.id.module_calendar_edit_assigned_text, "field 'mAssignViewText' and method 'onHelperDialogButtonClicked'");
    // castView reuses the view already found above instead of searching the layout again.
    target.mAssignViewText = Utils.castView(view, R.id.module_calendar_edit_assigned_text, "field 'mAssignViewText'", ComponentFormFieldButton.class);
    viewAssignedText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onHelperDialogButtonClicked();
      }
    });
    view = Utils
        .findRequiredView(source, R.id.module_calendar_edit_assigned_beloved, "field 'mAssignViewBeloved' and method 'onHelperDialogButtonClicked'");
    // Stored as a plain View with no cast, and it triggers the same handler as the assigned-text
    // button.
    target.mAssignViewBeloved = view;
    viewAssignedBeloved = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.onHelperDialogButtonClicked();
      }
    });
    view = Utils
        .findRequiredView(source, R.id.module_calendar_edit_alerts_cant_remind_bton, "field 'mCantRemindBton' and method 'onCantRemindButtonClicked'");
    target.mCantRemindBton = Utils.castView(view, R.id.module_calendar_edit_alerts_cant_remind_bton, "field 'mCantRemindBton'", Button.class);
    viewCantRemind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        // Gives the clicked button focus before the settings action is sent.
        source.setFocusable(true);
        source.setFocusableInTouchMode(true);
        source.requestFocus();
        // Opens the beloved notification settings.
        final ModuleCallback callback = target.mCallback;
        // A single parameter that selects the beloved notification view of the settings module.
        final String[] parameters = new String[] {
            new SettingsParameters(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters()
        };
        // Builds an edit action on the "settings" module for the person in the fragment's URI and
        // hands it to the module callback.
        callback.onModuleActionAsked(ModuleUri.performActionEdit(parameters).forPerson(target.getUri()).on("settings").build());
      }
    });
    target.mWillAlertAssignText = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_assign, "field 'mWillAlertAssignText'", TextView.class);
    target.mBelovedsRoot = Utils.findRequiredView(source, R.id.module_calendar_edit_root_0, "field 'mBelovedsRoot'");
    target.mBelovedsSelector =
        Utils.findRequiredViewAsType(source, R.id.view_beloveds_selector, "field 'mBelovedsSelector'", SpinnerPatch.class);
    target.mAlertSpinner1 = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_spinner_1, "field 'mAlertSpinner1'", ComponentFormFieldSpinner.class);
    target.mAlertSpinner2 = Utils
        .findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_spinner_2, "field 'mAlertSpinner2'", ComponentFormFieldSpinner.class);
  }

  @Override
  public void unbind() {
    final CalendarEditFragment target = this.target;
    // A second unbind fails here instead of clearing an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFromRow = null;
    target.mStartDateBton = null;
    target.mStartTimeBton = null;
    target.mToRow = null;
    target.mEndDateBton = null;
    target.mEndTimeBton = null;
    target.mRruleBton = null;
    target.mRruleNotAllowed = null;
    target.mTitle = null;
    target.mLocation = null;
    target.mDescription = null;
    target.mAssignViewText = null;
    target.mAssignViewBeloved = null;
    target.mCantRemindBton = null;
    target.mWillAlertAssignText = null;
    target.mBelovedsRoot = null;
    target.mBelovedsSelector = null;
    target.mAlertSpinner1 = null;
    target.mAlertSpinner2 = null;

    // The saved views are used because the fragment fields pointing to them were nulled above.
    viewAssignedText.setOnClickListener(null);
    viewAssignedText = null;
    viewAssignedBeloved.setOnClickListener(null);
    viewAssignedBeloved = null;
    viewCantRemind.setOnClickListener(null);
    viewCantRemind = null;
  }
}
