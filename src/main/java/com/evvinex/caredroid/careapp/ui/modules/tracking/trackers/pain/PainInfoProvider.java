/*
 * Describes the pain tracker to the tracking module. getMeasurementConfig gives the sub-measures,
 * their order and their display names. getMeasurementInfo turns a stored sample into display rows.
 * Both methods use pain level first and duration second, and getMeasurementInfo yields zero, one
 * or two MeasurementInfo rows, depending on which measurements the sample holds.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.modelext.trackers.ScaleDataTypeExt;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PainInfoProvider implements TrackerInfoProvider, SampleTypes.Pain {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // This list and the names array below line up by index: position 0 is pain level and
        // position 1 is duration.
        final List<String> subMeasureOrder = Arrays.asList("painLevel", "duration");
        // Display names are looked up in tracker.mDataTypes with the same keys as the order list,
        // so changing a key here means changing it in both places.
        final String[] subMeasureNames = new String[] {
            ViewGroupUtilsApi14.getName(tracker.mDataTypes.get("painLevel")),
            ViewGroupUtilsApi14.getName(tracker.mDataTypes.get("duration"))
        };

        // Pain level is named again as the config's last argument.
        return new MeasurementConfig(subMeasureOrder, subMeasureNames, "painLevel");
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        List<MeasurementInfo> measurementInfo = new ArrayList<>();

        final Measurement painLevelMeasurement = sample.getMeasurement("painLevel");
        final Measurement durationMeasurement = sample.getMeasurement("duration");
        // A pain level row is added whenever the measurement exists, even if its value is empty,
        // unlike the duration check below.
        if (painLevelMeasurement != null) {
            measurementInfo.add(new MeasurementInfo(ScaleDataTypeExt.format(resources, painLevelMeasurement)));
        }
        if (durationMeasurement != null && !TextUtils.isEmpty(durationMeasurement.getValue())) {
            // As in the preview, a duration that is present but empty is skipped here;
            // Long.parseLong throws on an empty string.
            measurementInfo.add(new MeasurementInfo(ViewGroupUtilsApi14.formatSeconds(resources, Long.parseLong(durationMeasurement.getValue()))));
        }

        // Returns an empty list when the sample has neither measurement.
        return measurementInfo;
    }
}
