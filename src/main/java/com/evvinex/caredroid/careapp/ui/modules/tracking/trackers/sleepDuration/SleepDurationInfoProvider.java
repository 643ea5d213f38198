/*
 * Turns a stored sleep sample into at most one display row. The sleepDuration value, stored in
 * hours, is converted to whole seconds with JScience and then formatted through
 * ViewGroupUtilsApi14.formatSeconds. Only getMeasurementInfo is overridden in this provider.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.content.res.Resources;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.List;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationInfoProvider implements TrackerInfoProvider, SampleTypes.Sleep {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementInfo = new ArrayList<>();

        final Measurement sleepDurationMeasurement = sample.getMeasurement("sleepDuration");
        if (sleepDurationMeasurement != null) {
            // The value is read as hours, matching the conversion in the edit preview, so both
            // screens show the same figure for one stored value.
            final Amount<Duration> amount = Amount.valueOf(Float.parseFloat(sleepDurationMeasurement.getValue()), NonSI.HOUR);
            // Example: a stored "8" becomes 8 hours, which is 28800 seconds.
            final long sleepDurationInSeconds = amount.longValue(SI.SECOND);
            final String sleepDurationFormatted = ViewGroupUtilsApi14.formatSeconds(resources, sleepDurationInSeconds);
            measurementInfo.add(new MeasurementInfo(sleepDurationFormatted));
        }

        // The list is empty when the sample has no sleepDuration measurement.
        return measurementInfo;
    }
}
