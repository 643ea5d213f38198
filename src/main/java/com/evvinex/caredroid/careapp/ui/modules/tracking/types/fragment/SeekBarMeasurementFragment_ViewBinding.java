/*
 * Binds the slider fragment's type label and slider on top of the base validator label, and clears
 * all three on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentSlider;
import com.walmart.caredroid.R;

public class SeekBarMeasurementFragment_ViewBinding extends BaseMeasurementFragment_ViewBinding {
    public SeekBarMeasurementFragment target;

    public SeekBarMeasurementFragment_ViewBinding(SeekBarMeasurementFragment target, View source) {
        // This runs first, so the base binding sets mValidatorLabel before these required lookups,
        // which throw if an id is absent.
        super(target, source);

        this.target = target;

        target.mTypeLabel = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mTypeLabel'", TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mSeekBar'", ComponentSlider.class);
    }

    @Override
    public void unbind() {
        SeekBarMeasurementFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTypeLabel = null;
        target.mSeekBar = null;

        // Base fields are released last, after the base level checks its own target.
        super.unbind();
    }
}
