/*
 * Holds a display value and an optional unit for one measurement, either given directly or
 * formatted from a sample through the DataType that ViewGroupUtilsApi14 returns for it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;

public class MeasurementInfo {
    public final String mValue;
    public final String mUnit;

    public MeasurementInfo(final String valueAlone) {
        mValue = valueAlone;
        mUnit = null;
    }

    public MeasurementInfo(final String value, final String unit) {
        mValue = value;
        mUnit = unit;
    }

    /**
     * The raw string for the type is read from the sample, and the DataType both formats it and
     * supplies the unit, unlike the one-argument constructor, which leaves mUnit null.
     */
    public MeasurementInfo(final Sample sample, final String type) {
        final String rawValue = sample.getMeasurement(type).getValue();
        final DataType dataType = ViewGroupUtilsApi14.getDataType(sample, type);
        mValue = dataType.getFormattedValue(rawValue);
        mUnit = dataType.getUnit();
    }
}
