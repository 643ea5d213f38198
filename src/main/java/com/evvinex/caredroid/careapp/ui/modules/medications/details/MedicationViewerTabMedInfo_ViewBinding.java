/*
 * Wires a MedicationViewerTabMedInfo to its layout. The constructor finds each view by id inside
 * source and stores it in the target's field, failing at once when one is missing or has the wrong
 * type. The two empty-state views also get click listeners that forward to the target's
 * onTapToEditClicked. The binding keeps its own references to those two views so unbind can detach
 * their listeners, and unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton;
import com.walmart.caredroid.R;

/**
 * Binds the med-info tab's views (its @BindView fields) and its tap-to-edit handler (the two empty
 * states, @OnClick onTapToEditClicked) to a MedicationViewerTabMedInfo; unbind() reverses it.
 */
public class MedicationViewerTabMedInfo_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null here marks the binding as cleared.
   */
  public MedicationViewerTabMedInfo target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  public View personalNotesEmptyView;

  public View whatItsForEmptyView;

  /**
   * Views are read and given listeners here, so this runs on the main thread. source must contain
   * every id below.
   */
  @UiThread
  public MedicationViewerTabMedInfo_ViewBinding(final MedicationViewerTabMedInfo target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted text names the field in that message.
    target.mFootnote = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_footnote, "field 'mFootnote'", TextView.class);
    target.mOrderRefillBtn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_order_refill_btn, "field 'mOrderRefillBtn'", PillButton.class);
    target.mAllergic = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_allergic, "field 'mAllergic'", TextView.class);
    target.mAllergicOrIneffectiveSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_allergic_or_ineffective_section, "field 'mAllergicOrIneffectiveSection'");
    target.mIneffective = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_ineffective, "field 'mIneffective'", TextView.class);
    target.mHistorySection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_history_section, "field 'mHistorySection'");
    target.mHistoryStartedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_history_started_on, "field 'mHistoryStartedOn'", TextView.class);
    target.mInactivationReasonSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_inactivation_reason_section, "field 'mInactivationReasonSection'");
    target.mInactivationReason = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_inactivation_reason, "field 'mInactivationReason'", TextView.class);
    target.mStartedEndedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_started_ended_on, "field 'mStartedEndedOn'", TextView.class);
    target.mCreatedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_created_on, "field 'mCreatedOn'", TextView.class);
    target.mEditedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_edited_on, "field 'mEditedOn'", TextView.class);
    target.mWhatItsForSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for_section, "field 'mWhatItsForSection'", LinearLayout.class);
    target.mWhatItsFor = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_what_its_for, "field 'mWhatItsFor'", TextView.class);
    // The description names a field and a method because this one view serves as both.
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_what_its_for_empty, "field 'mWhatItsForEmptyState' and method 'onTapToEditClicked'");
    target.mWhatItsForEmptyState = view;
    whatItsForEmptyView = view;
    // The listener captures the final target, so clicks reach it until unbind removes the
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTapToEditClicked(v);
      }
    });
    target.mLabeledInstructions = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_labeled_instructions, "field 'mLabeledInstructions'", TextView.class);
    target.mInstructionsLabeledSection = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_instructions_labeled_section, "field 'mInstructionsLabeledSection'");
    target.mPersonalNotesSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes_section, "field 'mPersonalNotesSection'", LinearLayout.class);
    target.mPersonalNotes = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_personal_notes, "field 'mPersonalNotes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_personal_notes_empty, "field 'mPersonalNotesEmptyState' and method 'onTapToEditClicked'");
    target.mPersonalNotesEmptyState = view;
    personalNotesEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTapToEditClicked(v);
      }
    });
    target.mMedScheduleSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_med_schedule_section, "field 'mMedScheduleSection'", LinearLayout.class);
    target.mGlobalReminderSection = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_global_reminder_section, "field 'mGlobalReminderSection'", LinearLayout.class);
    // The scroll root is the last lookup; a missing id anywhere above stops the constructor,
    // leaving the target only partly bound.
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_scroll_root, "field 'mScrollRoot'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    MedicationViewerTabMedInfo target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only the binding's own references and the listeners are cleared; the target's view fields
    // keep their values.
    this.target = null;

    whatItsForEmptyView.setOnClickListener(null);
    whatItsForEmptyView = null;
    personalNotesEmptyView.setOnClickListener(null);
    personalNotesEmptyView = null;
  }
}
