/*
 * Converts and formats quantities that have both a metric and a non-metric base unit, using
 * JScience Amount. Subclasses name both units and format an Amount in each, and this class picks
 * one through isUnitSystemMetric, which is rechecked on every call. formatValue and getValue treat
 * their input as a number in the SI base unit, while getFormattedValue treats its float as already
 * in the current system's unit.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.utils.StringExt;

import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public abstract class UnitDataType<T extends Quantity> extends DataType {

    /**
     * Any object whose string form parses works, e.g. "70.5"; a null or unparsable value gives
     * null.
     */
    public final String formatValue(Object value) {
        try {
            float floatValue = Float.parseFloat(String.valueOf(value));

            Amount<T> amount = Amount.valueOf(floatValue, getBaseUnitSI());

            String formattedValue = isUnitSystemMetric() ? formatSI(amount) : formatNonSI(amount);
            
            // Results that carry a unit suffix fail the float parse in trimFloat and pass through
            // unchanged.
            return trimFloat(formattedValue);
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    public static String trimFloat(String formattedValue) {
        try {
            Float.parseFloat(formattedValue);
            return StringExt.trimZeros(formattedValue);
        } catch (NumberFormatException ignored) {
        }
        return formattedValue;
    }

    /**
     * 72.0 with "kg" gives "72 kg"; 72.456 is not whole, so it is formatted to two decimals first
     * and then zero-trimmed.
     */
    public String formatAndTrim(double value, String unitSuffix) {
        String suffix = TextUtils.isEmpty(unitSuffix) ? "" : " " + unitSuffix;
        if (value == Math.round(value)) {
            return ((long) value) + suffix;
        }
        return trimFloat(String.format("%.2f", value)) + suffix;
    }

    public abstract Unit<T> getBaseUnitSI();

    public abstract Unit<T> getBaseUnitNonSI();

    public abstract String formatSI(Amount<T> amount);

    public abstract String formatNonSI(Amount<T> amount);

    public final int getUnitSystem() {
        return ViewGroupUtilsApi14.getPreferred(getQualifiedName());

    }

    public final boolean isUnitSystemMetric() {
        return ViewGroupUtilsApi14.isMetric(getUnitSystem());
    }

    @Override
    public String getUnit() {
        return (isUnitSystemMetric() ? getBaseUnitSI() : getBaseUnitNonSI()).toString();
    }

    @Override
    public String getFormattedValue(float floatValue) {
        if (isUnitSystemMetric()) {
            return formatSI(Amount.valueOf(floatValue, getBaseUnitSI()));
        } else {
            return formatNonSI(Amount.valueOf(floatValue, getBaseUnitNonSI()));
        }
    }

    /**
     * Converts a stored SI value to the current system, e.g. 1 kg to about 2.2046 pounds;
     * unparsable input gives Float.NaN.
     */
    public final float getValue(Object value) {
        try {
            float floatValue = Float.parseFloat(String.valueOf(value));
            Amount<T> amount = Amount.valueOf(floatValue, getBaseUnitSI());
            if (isUnitSystemMetric()) {
                return (float) amount.getEstimatedValue();
            } else {
                return (float) amount.doubleValue(getBaseUnitNonSI());
            }
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
