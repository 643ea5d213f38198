/*
 * Binds the enum fragment's spinner on top of the base validator label, and clears both on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.walmart.caredroid.R;

public class EnumMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
    public EnumMeasurementFragment target;

    public EnumMeasurementFragment_ViewBinding(EnumMeasurementFragment target, View source) {
        super(target, source);

        this.target = target;

        // This lookup is required: a layout without this id throws at bind time.
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mSpinner'", ComponentFormFieldSpinner.class);
    }

    @Override
    public void unbind() {
        EnumMeasurementFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSpinner = null;

        // The base level then checks its own target and releases mValidatorLabel.
        super.unbind();
    }
}
