/*
 * Binds the duration fragment's type label and both number fields on top of the base binding, and
 * clears them again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.walmart.caredroid.R;

public class DurationMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
    public DurationMeasurementFragment target;

    public DurationMeasurementFragment_ViewBinding(DurationMeasurementFragment target, View source) {
        // This runs first, so the base binding sets mValidatorLabel and its own target before
        // these lookups.
        super(target, source);

        this.target = target;

        // These are required lookups: a layout missing any of these ids fails here with an
        // exception naming the field.
        target.mTypeLabel = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mTypeLabel'", TextView.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_1, "field 'mValue'", ComponentFormFieldNumber.class);
        target.mValue2 = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_2, "field 'mValue2'", ComponentFormFieldNumber.class);
    }

    @Override
    public void unbind() {
        DurationMeasurementFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // This class keeps its own target, so the guard here and the guard in super.unbind each
        // catch a repeated call.
        this.target = null;

        target.mTypeLabel = null;
        target.mValue = null;
        target.mValue2 = null;

        // Base fields are released last, after this level's fields.
        super.unbind();
    }
}
