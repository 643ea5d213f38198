package com.evvinex.caredroid.careapp.model.trackers;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

/**
 * Sleep values come in hours, not seconds.
 */
public class SleepDurationDataType extends DurationDataType {

    @Override
    public String getFormattedValue(float hours) {
        // Converts hours to seconds for the base formatter, so 7.5 gives "7h 30m".
        Amount<Duration> amount = Amount.valueOf(hours, NonSI.HOUR);
        float seconds = (float) amount.doubleValue(SI.SECOND);
        return super.getFormattedValue(seconds);
    }
}
