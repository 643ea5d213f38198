/*
 * Describes the seizure tracker. Only duration is listed as a sub-measure, and no display names
 * are passed. A sample becomes up to two rows: the type's enum name first, then the duration. Type
 * is left out of the sub-measure order, so it appears in sample rows but not in the config.
 * Average display is switched off for this tracker.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.content.Context;
import android.content.res.Resources;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeizureInfoProvider implements TrackerInfoProvider, SampleTypes.Seizure {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        final List<String> subMeasureOrder = Collections.singletonList("duration");
        // The second argument is null here, while the pain config passes a names array. Duration
        // is both the only ordered sub-measure and the config's last argument.
        return new MeasurementConfig(subMeasureOrder, null, "duration");
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementInfo = new ArrayList<>();

        final Measurement typeMeasurement = sample.getMeasurement("type");
        final Measurement durationMeasurement = sample.getMeasurement("duration");
        if (typeMeasurement != null) {
            // The tracker type is taken from the sample's own tracker rather than from a fixed
            // value, and together with the stored value it keys the enum-name lookup.
            final String trackerType = ViewGroupUtilsApi14.getTracker(sample).mType;
            final String value = typeMeasurement.getValue();
            // The cast to String selects which MeasurementInfo constructor takes the null first
            // argument; the enum name goes in the second argument.
            measurementInfo.add(new MeasurementInfo((String) null, TrackingRegistry.getInstance().getEnumName(trackerType, value)));
        }
        if (durationMeasurement != null) {
            // The duration row is built from the sample and its key, leaving the formatting to
            // MeasurementInfo, whereas the type row is formatted here.
            measurementInfo.add(new MeasurementInfo(sample, "duration"));
        }

        return measurementInfo;

    }

    @Override
    public boolean shouldShowAverage() {
        return false;
    }
}
