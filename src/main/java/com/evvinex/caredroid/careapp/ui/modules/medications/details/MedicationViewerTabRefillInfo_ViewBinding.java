/*
 * Binds the refill-info tab's views from a source view into fields of a
 * MedicationViewerTabRefillInfo and wires click handling for two of them. The constructor looks up
 * every view by id and stores it on the target. It attaches a debounced listener that calls
 * onCallPharmacy, and a second one that runs the refill logic inline against the target's
 * callbacks. unbind nulls those fields and detaches both listeners. It may run only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.BaseActionButton;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

public class MedicationViewerTabRefillInfo_ViewBinding implements Unbinder {
  /**
   * Kept until unbind, which sets it to null and uses that null as its guard against a second
   * call.
   */
  public MedicationViewerTabRefillInfo target;

  /**
   * Kept apart from the target field so unbind can still detach the listener after it has nulled
   * mCallYourPharmacist.
   */
  public View callYourPharmacistView;

  public View refillMedicationView;

  public MedicationViewerTabRefillInfo_ViewBinding(final MedicationViewerTabRefillInfo target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or the view has another type, and the quoted
    // description names the field in that error.
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_info_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mPharmacyRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_pharmacy_root, "field 'mPharmacyRoot'");
    target.mPrescribedBy = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_prescribed_by, "field 'mPrescribedBy'", TextView.class);
    target.mRxAndQuantity = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity, "field 'mRxAndQuantity'", TextView.class);
    target.mPrescriptionWrittenOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_prescription_written_on, "field 'mPrescriptionWrittenOn'", TextView.class);
    target.mExpiresOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_pharmacy_expires_on, "field 'mExpiresOn'", TextView.class);
    target.mMedRefillRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_med_refill_root, "field 'mMedRefillRoot'");
    target.mFilledBy = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_filled_by, "field 'mFilledBy'", TextView.class);
    // One lookup feeds the typed field, the listener and the kept reference; the description names
    // both the field and the handler so a failure points at either.
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist, "field 'mCallYourPharmacist' and method 'onCallPharmacy'");
    target.mCallYourPharmacist = Utils.castView(view, R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist, "field 'mCallYourPharmacist'", TextView.class);
    callYourPharmacistView = view;
    // The debouncing listener drops further taps until the main thread has handled the one already
    // pending, so a double tap calls onCallPharmacy once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallPharmacy();
      }
    });
    target.mPharmacyPhone = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_pharmacy_phone, "field 'mPharmacyPhone'", ComponentSpannableTextView.class);
    target.mRefillReminderRoot = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_reminder_root, "field 'mRefillReminderRoot'", LinearLayout.class);
    target.mAutoRefillStatus = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_autorefill, "field 'mAutoRefillStatus'", TextView.class);
    target.mRefillInitiatedAt = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_med_refill_initiated_at, "field 'mRefillInitiatedAt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_med_refill_medication, "field 'mRefillMedication' and method 'onRefillClickAsked'");
    target.mRefillMedication = Utils.castView(view, R.id.module_medication_viewer_tab_refill_med_refill_medication, "field 'mRefillMedication'", TextView.class);
    refillMedicationView = view;
    // The handler reads mViewerTabCallbacks, mCallback, the activity and the URI straight from the
    // target, so these must be set before the first tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        MedicationViewerTabRefillInfo info = target;
        Medication medication = info.mViewerTabCallbacks.getMedication();
        // With no medication loaded, a tap does nothing.
        if (medication != null) {
          // An inactive medication only shows an info toast and starts no action.
          if (!medication.isActive()) {
            CareDroidToast.showText(info.getActivity(), R.string.module_medication_edit_not_able_to_refill, CareDroidToast.Style.INFO);
          } else {
            BaseActionButton detailsButton = medication.getDetailsButton();
            // An active medication without a details button also ends here silently.
            if (detailsButton != null) {
              // The action URI combines the button's mActionUrl with the tab's person URI, the
              // source "medications" and the medication's local id, and is then handed to the
              // module callback.
              info.mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(detailsButton.mActionUrl)
                  .forPerson(info.getUri()).from("medications").withId(medication.getLocalId()).build());
            }
          }
        }
      }
    });
    target.mFootnote = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_footnote, "field 'mFootnote'", TextView.class);
    target.mCreatedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_created_on, "field 'mCreatedOn'", TextView.class);
    target.mEditedOn = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_edited_on, "field 'mEditedOn'", TextView.class);
    target.mHistoryRoot = Utils.findRequiredView(source, R.id.module_medication_viewer_tab_refill_history_root, "field 'mHistoryRoot'");
    target.mLastFilledText = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_history_last_filled_text, "field 'mLastFilledText'", TextView.class);
    target.mLastOrderedOnText = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_tab_refill_history_last_ordered_on_text, "field 'mLastOrderedOnText'", TextView.class);
  }

  @Override
  public void unbind() {
    MedicationViewerTabRefillInfo target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later unbind hits the guard above.
    this.target = null;

    target.mScrollRoot = null;
    target.mPharmacyRoot = null;
    target.mPrescribedBy = null;
    target.mRxAndQuantity = null;
    target.mPrescriptionWrittenOn = null;
    target.mExpiresOn = null;
    target.mMedRefillRoot = null;
    target.mFilledBy = null;
    target.mCallYourPharmacist = null;
    target.mPharmacyPhone = null;
    target.mRefillReminderRoot = null;
    target.mAutoRefillStatus = null;
    target.mRefillInitiatedAt = null;
    target.mRefillMedication = null;
    target.mFootnote = null;
    target.mCreatedOn = null;
    target.mEditedOn = null;
    target.mHistoryRoot = null;
    target.mLastFilledText = null;
    target.mLastOrderedOnText = null;

    // The anonymous listeners capture the target, so they are removed here; otherwise the views
    // would keep the unbound target reachable.
    callYourPharmacistView.setOnClickListener(null);
    callYourPharmacistView = null;
    refillMedicationView.setOnClickListener(null);
    refillMedicationView = null;
  }
}
