/*
 * Edits a height either as a single metric field or as feet plus inches, depending on the unit
 * system in mSystem, and stores it in getBaseUnitSI. getValue reads the visible fields, converts
 * from the entered unit to the SI unit, and returns null for a missing or zero height.
 * setFieldsFromMeasurement converts a stored value back for display, and setUnitSystem shows or
 * hides the inches field and its focus link to match.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.HeightDataType;
import com.walmart.caredroid.R;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;

import org.jscience.physics.amount.Amount;

public class HeightMeasurementFragment extends UnitMeasurementFragment<HeightDataType, Length> {

    @Override
    public Object getValue() {
        float heightInCurrentUnit = Float.NaN;
        if (ViewGroupUtilsApi14.isMetric(mSystem)) {
            String cmText = mValue.getTrimmedText();
            heightInCurrentUnit = coerceToFloat(cmText);
        } else {
            String ftText = mValue.getTrimmedText();
            String inText = mValue2.getTrimmedText();

            int ft = coerceToInt(ftText);
            int in = coerceToInt(inText);

            // Feet become inches and the two are added, e.g. 5 ft 7 in gives 60 + 7 = 67 in.
            final Amount<Length> length = Amount.valueOf(ft, NonSI.FOOT);
            double ftIn = length.doubleValue(NonSI.INCH);
            heightInCurrentUnit = in + (float) ftIn;
        }

        Float height = null;
        // A NaN value or a total of zero gives null, so an all-zero or empty entry stores nothing.
        if (!Float.isNaN(heightInCurrentUnit) && heightInCurrentUnit != 0f) {
            // Convert from entered (current) unit to SI (storage) unit.
            final Amount<Length> lengthAmount = Amount.valueOf(heightInCurrentUnit,
                    ViewGroupUtilsApi14.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI());
            height = (float) lengthAmount.doubleValue(getBaseUnitSI());
        }

        return height;
    }

    @Override
    public void setFieldsFromMeasurement(String measurement) {
        // Validation
        float siHeight = Float.parseFloat(measurement);

        // Update display
        if (ViewGroupUtilsApi14.isMetric(mSystem)) {
            // Metric display shows the stored value rounded to a whole number with no unit
            // conversion, e.g. 172.6 becomes 173.
            int cmHeight = Math.round(siHeight);
            mValue.setText(String.valueOf(cmHeight));
        }
        else {
            // Convert to CurrentUnit.
            final Amount<Length> siLength = Amount.valueOf(siHeight, getBaseUnitSI());
            final Amount<Length> ftLength = siLength.to(getBaseUnitNonSI());
            // Round to whole inches first so that e.g. 71.6 in shows as 6 ft 0 in.
            long totalIn = Math.round(ftLength.doubleValue(NonSI.INCH));
            // Example: 67 in splits into 67 / 12 = 5 ft and 67 % 12 = 7 in.
            long ft = totalIn / 12;
            long in = totalIn % 12;

            mValue.setText(String.valueOf(ft));
            mValue2.setText(String.valueOf(in));
        }
    }

    @Override
    public void setUnitSystem(int newSystem) {
        super.setUnitSystem(newSystem);

        // Metric hides the second field and ends the focus chain at the first; the other system
        // moves focus from feet to inches and shows the inches field.
        if (ViewGroupUtilsApi14.isMetric(mSystem)) {
            mValue.setNextFocusDownId(View.NO_ID);
            mValue.setHint(R.string.module_tracking_measurement_length_cm);
            mValue2.setVisibility(View.GONE);
        } else {
            mValue.setNextFocusDownId(mValue2.getId());
            mValue.setHint(R.string.module_tracking_measurement_length_ft);
            mValue2.setHint(R.string.module_tracking_measurement_length_in);
            mValue2.setVisibility(View.VISIBLE);
        }
    }
}
