/*
 * Edits a whole number in one field, with the data type's name as the hint and its unit as the
 * suffix, and returns an Integer or null.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.trackers.NumberDataType;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.walmart.caredroid.R;

public class NumberMeasurementFragment extends BaseMeasurementFragment<NumberDataType> {

    @BindView(R.id.module_tracking_measurement_value)
    public ComponentFormFieldNumber mValue;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_number;
    }

    @Override
    public void bindView() {
        mValue.setOnEditorActionListener(this);
        mValue.setHint(ViewGroupUtilsApi14.getName(getDataType()));
        mValue.addTextChangedListener(mWarningValidator);
        mValue.setSuffixText(getDataType().getUnit());

    }

    public void clearView() {
        mValue.setText(null);
    }

    @Override
    public Object getValue() {
        String s = mValue.getTrimmedText();
        // Empty text gives null, but text that is not a plain integer, such as "2.5", throws
        // NumberFormatException from parseInt.
        return TextUtils.isEmpty(s) ? null : Integer.parseInt(s);
    }

    @Override
    public void setFieldsFromMeasurement(String measurement) {
        // The stored string goes into the field unchanged.
        mValue.setText(measurement);
    }
}
