/*
 * Edits a temperature in one decimal field, read in the unit of the current system and stored in
 * getBaseUnitSI. getValue converts the entry to the SI unit, while getValueForPreview formats it
 * in the entered unit without conversion. setFieldsFromMeasurement converts a stored value back to
 * the current system's unit for display, and the second value field from the parent layout is
 * hidden.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.view.View;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.TemperatureDataType;
import com.walmart.caredroid.R;

import javax.measure.quantity.Temperature;

import org.jscience.physics.amount.Amount;

public class TemperatureMeasurementFragment extends UnitMeasurementFragment<TemperatureDataType, Temperature> {

    @Override
    public void bindView() {
        super.bindView();

        // Allowing a decimal point lets values such as 37.5 be typed.
        mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValue2.setVisibility(View.GONE);
    }

    @Override
    public Object getValue() {
        String tempText = mValue.getTrimmedText();
        float temp = coerceToFloat(tempText);

        Float value = null;
        // NaN gives null; otherwise the entry is read in the current system's unit and converted
        // to the SI unit.
        if (!Float.isNaN(temp)) {
            final Amount<Temperature> tempAmount = Amount.valueOf(temp,
                    ViewGroupUtilsApi14.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI());
            value = (float) tempAmount.doubleValue(getBaseUnitSI());
        }

        return value;
    }

    @Override
    public Object getValueForPreview() {
        String tempText = mValue.getTrimmedText();
        float temp = coerceToFloat(tempText);

        if (Float.isNaN(temp)) return null;

        if (ViewGroupUtilsApi14.isMetric(mSystem)) {
            // Preview text uses the data type's own formatter for the system in use, with no
            // conversion between systems.
            return (getDataType()).formatSI(Amount.valueOf(temp, getBaseUnitSI()));
        } else {
            return (getDataType()).formatNonSI(Amount.valueOf(temp, getBaseUnitNonSI()));
        }
    }

    @Override
    public void setFieldsFromMeasurement(String measurement) {
        // Validation
        float cleanMeasurement = Float.parseFloat(measurement);

        // Update display normally
        if (!ViewGroupUtilsApi14.isMetric(mSystem)) {
            // Convert to non-SI unit
            cleanMeasurement = (float) Amount.valueOf(cleanMeasurement, getBaseUnitSI())
                    .doubleValue(getBaseUnitNonSI());
        }
        // The value is formatted through the data type's formatAndTrim before it reaches the
        // field.
        final TemperatureDataType dataType = getDataType();
        float max = Math.max(cleanMeasurement, 0.0f);
        String s = dataType.formatAndTrim(max, null);
        mValue.setText(s);
    }

    @Override
    public void setUnitSystem(int newSystem) {
        super.setUnitSystem(newSystem);

        // The hint follows the system that super.setUnitSystem has just stored in mSystem.
        mValue.setHint(ViewGroupUtilsApi14.isMetric(mSystem) ? R.string.module_tracking_measurement_temp_c : R.string.module_tracking_measurement_temp_f);
    }
}
