/*
 * Binds the number fragment's field on top of the base validator label, and clears both on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.walmart.caredroid.R;

public class NumberMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
    public NumberMeasurementFragment target;

    public NumberMeasurementFragment_ViewBinding(NumberMeasurementFragment target, View source) {
        super(target, source);

        this.target = target;

        // This lookup is required: a layout without this id throws when binding.
        target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mValue'", ComponentFormFieldNumber.class);
    }

    @Override
    public void unbind() {
        NumberMeasurementFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mValue = null;

        // The base level then checks its own target and releases mValidatorLabel.
        super.unbind();
    }
}
