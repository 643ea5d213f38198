/*
 * Wires the three measurement views into the fragment's fields after the base binding has run.
 * unbind nulls them again before delegating to the base unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.walmart.caredroid.R;

public class UnitMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
  public UnitMeasurementFragment target;

  public UnitMeasurementFragment_ViewBinding(UnitMeasurementFragment target, View source) {
    // The base binding sets the inherited fields first, so target is fully bound for the base
    // views before these lookups.
    super(target, source);

    this.target = target;

    target.mUnit = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mUnit'", ComponentFormFieldSpinner.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_1, "field 'mValue'", ComponentFormFieldNumber.class);
    target.mValue2 = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_2, "field 'mValue2'", ComponentFormFieldNumber.class);
  }

  @Override
  public void unbind() {
    UnitMeasurementFragment target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnit = null;
    target.mValue = null;
    target.mValue2 = null;

    // The base unbind runs only after this class's own fields are cleared.
    super.unbind();
  }
}
