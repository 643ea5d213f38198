/*
 * A duration entry whose stored value is in seconds, so the base class returns the summed seconds
 * as a long with no unit conversion.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.model.trackers.PainDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

public class PainDurationMeasurementFragment extends DurationMeasurementFragment<PainDurationDataType> {
    @Override
    public Unit<Duration> getBaseUnit() {
        return SI.SECOND;
    }
}
