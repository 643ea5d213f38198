/*
 * A duration entry stored in hours, so the base class returns a double, e.g. 7 h 30 min becomes
 * 27000 s and then 7.5.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.model.trackers.SleepDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

public class SleepDurationMeasurementFragment extends DurationMeasurementFragment<SleepDurationDataType> {
    @Override
    public Unit<Duration> getBaseUnit() {
        return NonSI.HOUR;
    }
}
