/*
 * Edits one decimal value, with the data type's name as the hint and its unit as the suffix. It
 * returns a Float or null and fills the field back from a stored string.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.trackers.FloatDataType;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDecimal;
import com.evvinex.caredroid.utils.StringExt;
import com.walmart.caredroid.R;

public class FloatMeasurementFragment extends BaseMeasurementFragment<FloatDataType> {

    @BindView(R.id.module_tracking_measurement_value)
    public ComponentFormFieldDecimal mValue;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_decimal;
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
        Float value = null;
        String s = mValue.getTrimmedText();
        try {
            if (!TextUtils.isEmpty(s)) {
                // Empty text and text that does not parse both yield null instead of an exception.
                value = Float.parseFloat(s);
            }
        } catch (NumberFormatException e) { }
        return value;
    }

    /**
     * Parsing the string first makes non-numeric input throw NumberFormatException before the
     * field changes. The shown text is the original string after StringExt.trimZeros, not the
     * parsed float.
     */
    @Override
    public void setFieldsFromMeasurement(String measurement) {
        // Validation
        float cleanMeasurement = Float.parseFloat(measurement);

        // Update display
        mValue.setText(StringExt.trimZeros(measurement));
    }
}
