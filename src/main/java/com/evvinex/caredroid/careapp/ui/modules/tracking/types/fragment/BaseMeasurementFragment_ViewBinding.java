/*
 * Binds and releases the base measurement fragment's validator label for ButterKnife, which calls
 * the constructor once the layout exists and calls unbind when the view goes away.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class BaseMeasurementFragment_ViewBinding implements Unbinder {
    public BaseMeasurementFragment target;

    public BaseMeasurementFragment_ViewBinding(BaseMeasurementFragment target, View source) {
        this.target = target;

        // This lookup is optional, so a layout without this id leaves mValidatorLabel null instead
        // of throwing.
        target.mValidatorLabel = Utils.findOptionalViewAsType(source, R.id.module_tracking_measurement_message, "field 'mValidatorLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseMeasurementFragment target = this.target;
        // A second unbind call fails here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mValidatorLabel = null;
    }
}
