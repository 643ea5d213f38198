/*
 * Weight entry using a single decimal field, with the stored value always in the SI base unit.
 * getValue converts the typed number from the selected system to SI. setFieldsFromMeasurement
 * converts a stored SI value back to non-SI when that system is active. The preview formats the
 * typed amount in its own unit without converting it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.view.View;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.WeightDataType;
import com.walmart.caredroid.R;

import javax.measure.quantity.Mass;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class WeightMeasurementFragment extends UnitMeasurementFragment<WeightDataType, Mass> {

    @Override
    public void bindView() {
        super.bindView();
        mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Weight needs only one number, so the second field is hidden.
        mValue2.setVisibility(View.GONE);
    }

    @Override
    public Object getValue() {
        final float measurement = coerceToFloat(mValue.getTrimmedText());
        // A NaN here means the text could not be read as a number, and null is returned so no
        // value is saved.
        if (Float.isNaN(measurement)) {
            return null;
        }

        final Unit<Mass> from;
        if (ViewGroupUtilsApi14.isMetric(mSystem)) {
            from = getBaseUnitSI();
        } else {
            from = getBaseUnitNonSI();
        }
        // The result is always expressed in SI, and the double from the conversion is narrowed to
        // float.
        return (float) Amount.valueOf(measurement, from).doubleValue(getBaseUnitSI());
    }

    @Override
    public void setFieldsFromMeasurement(final String measurement) {
        // Float.parseFloat throws on text that is not numeric and on null, so callers must pass a
        // valid number string.
        float value = Float.parseFloat(measurement);
        if (!ViewGroupUtilsApi14.isMetric(mSystem)) {
            // This reverses the conversion in getValue, so the field shows the number in the unit
            // the user currently has selected.
            value = (float) Amount.valueOf(value, getBaseUnitSI()).doubleValue(getBaseUnitNonSI());
        }
        mValue.setText(getDataType().formatAndTrim(value, null));
    }

    @Override
    public Object getValueForPreview() {
        final float measurement = coerceToFloat(mValue.getTrimmedText());
        if (Float.isNaN(measurement)) {
            return null;
        }

        final Amount<Mass> mass;
        if (ViewGroupUtilsApi14.isMetric(mSystem)) {
            mass = Amount.valueOf(measurement, getBaseUnitSI());
            // The typed amount is formatted in the unit it was entered in, not converted to SI.
            return getDataType().formatSI(mass);
        } else {
            mass = Amount.valueOf(measurement, getBaseUnitNonSI());
            return getDataType().formatNonSI(mass);
        }
    }

    @Override
    public void setUnitSystem(int system) {
        super.setUnitSystem(system);
        // The hint switches between the kilogram and pound labels to match the newly selected
        // system.
        mValue.setHint(ViewGroupUtilsApi14.isMetric(mSystem) ? R.string.module_tracking_measurement_weight_kg : R.string.module_tracking_measurement_weight_lbs);
    }

}
