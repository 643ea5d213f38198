/*
 * Binds the static promotion card's action view to a handler that opens either the medication
 * scanner or the add-medication form for the card's person. It also records an analytics event
 * naming which path was taken. The handler reads mSelectedPerson, mSettings and
 * mCheckMedicationScannerActive from the target at click time, and does nothing until a person has
 * been selected.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.walmart.caredroid.R;

public class MedicationsCardScanPromoteStatic_ViewBinding implements Unbinder {
  public MedicationsCardScanPromoteStatic target;

  public View viewScanPromoteAction;

  public MedicationsCardScanPromoteStatic_ViewBinding(final MedicationsCardScanPromoteStatic target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.medication_card_scan_promote_static_action, "method 'addMedicationButtonClicked'");
    viewScanPromoteAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        MedicationsCardScanPromoteStatic promote = target;
        boolean isOnDashboard = promote.getParentFragment() instanceof DashboardFragment;
        if (promote.mSelectedPerson != null) {
          MedicationLocalSettings settings = promote.mSettings;
          // The scanner is chosen only when settings exist, the camera is reported available and
          // the scanner check has flagged it active. Any other combination, including null
          // settings, falls back to the form.
          if (settings != null && !settings.isCameraNotAvailable()
              && promote.mCheckMedicationScannerActive.mMedicationScannerActivate) {
            Analytics.getInstance().trackItemInitialized("Medication", "Med scan text button", "Med List Share", "Camera");
            promote.mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                .forPerson(promote.getUri()).on("medications").build());
          } else {
            Analytics.getInstance().trackItemInitialized("Medication", "Med scan text button", "Med List Share", "Form");
            promote.mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                .forPerson(promote.getUri()).on("medications").build());
          }
        }
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind() throws because the first one cleared target.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewScanPromoteAction.setOnClickListener(null);
    viewScanPromoteAction = null;
  }
}
