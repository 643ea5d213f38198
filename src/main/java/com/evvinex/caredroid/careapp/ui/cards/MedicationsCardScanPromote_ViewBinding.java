/*
 * Binds the promotion card's add-medication view to a handler that, once a person is selected,
 * opens the medication scanner when the camera is available and the add form otherwise. Unlike the
 * static card's handler, this one does not consult a scanner-active flag. Analytics records the
 * chosen path together with a source label derived from the card wrapper's parent class.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.walmart.caredroid.R;

public class MedicationsCardScanPromote_ViewBinding implements Unbinder {
  public MedicationsCardScanPromote target;

  public View viewAddMedication;

  public MedicationsCardScanPromote_ViewBinding(final MedicationsCardScanPromote target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.medication_card_scan_promote_add_medication, "method 'addMedicationButtonClicked'");
    viewAddMedication = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        MedicationsCardScanPromote promote = target;
        CardsWrapper cardsWrapper = promote.mCardsWrapper;
        // Without a wrapper the parent class falls back to BaseFragment, which is not
        // DashboardFragment, so the source becomes the zero-state label. Only a wrapper whose
        // parent is DashboardFragment yields the inbox label.
        Class<?> parentClazz = cardsWrapper != null ? cardsWrapper.mParentClazz : BaseFragment.class;
        String source = parentClazz == DashboardFragment.class ? "Inbox" : "Zero state static";
        // Clicks that come before onSegmentPeopleLoaded has set a person do nothing.
        if (promote.mSelectedPerson != null) {
          MedicationLocalSettings settings = promote.mSettings;
          // Null settings or an unavailable camera both lead to the form branch.
          if (settings != null && !settings.isCameraNotAvailable()) {
            Analytics.getInstance().trackItemInitialized("Medication", "Content", source, "Camera");
            promote.mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                .forPerson(promote.getUri()).on("medications").build());
          } else {
            Analytics.getInstance().trackItemInitialized("Medication", "Content", source, "Form");
            promote.mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                .forPerson(promote.getUri()).on("medications").build());
          }
        }
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewAddMedication.setOnClickListener(null);
    viewAddMedication = null;
  }
}
