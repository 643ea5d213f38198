/*
 * Binds a MedicationRootFragment to its view. The constructor looks up the required toolbar in the
 * source view and fills the two tab title strings from resources. unbind clears the toolbar and
 * the stored target, and a second unbind throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.walmart.caredroid.R;

public class MedicationRootFragment_ViewBinding implements Unbinder {
  public MedicationRootFragment target;

  public MedicationRootFragment_ViewBinding(MedicationRootFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type. The quoted field name is used in that
    // error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medication_root_toolbar, "field 'mToolbar'", AppToolbar.class);

    Resources resources = source.getContext().getResources();

    target.mMedicationTabTitle = resources.getString(R.string.module_medication_tab_meds_list);
    target.mScheduleTabTitle = resources.getString(R.string.module_medication_tab_schedule);
  }

  @Override
  public void unbind() {
    MedicationRootFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view reference is cleared; the title fields hold plain strings.
    target.mToolbar = null;
  }
}
