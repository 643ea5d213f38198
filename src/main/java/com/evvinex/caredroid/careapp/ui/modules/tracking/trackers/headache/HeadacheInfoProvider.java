/*
 * Describes the headache tracker to the tracking screens. getMeasurementConfig declares the two
 * measurement types "level" and "duration", takes their data type names from the tracker, and
 * marks "level" as the main type. getMeasurementInfo turns a sample into up to two display rows,
 * level first and duration second, formatted the same way as in the edit fragment's preview.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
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

public class HeadacheInfoProvider implements TrackerInfoProvider, SampleTypes.Headache {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // The types list and the dataTypes array are parallel: index 0 pairs "level" with its data
        // type name, and index 1 pairs "duration" with its own.
        List<String> types = Arrays.asList("level", "duration");
        String[] dataTypes = { ViewGroupUtilsApi14.getName(tracker.mDataTypes.get("level")),
                ViewGroupUtilsApi14.getName(tracker.mDataTypes.get("duration")) };

        String mainType = "level";
        return new MeasurementConfig(types, dataTypes, mainType);
    }

    @NonNull
    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {

        List<MeasurementInfo> info = new ArrayList<>();

        Measurement level = sample.getMeasurement("level");
        Measurement duration = sample.getMeasurement("duration");

        // A level row is added whenever the measurement exists, even when its value is empty; how
        // that case is formatted is left to ScaleDataTypeExt.
        if(level != null) {
            String levelText = ScaleDataTypeExt.format(resources, level);
            info.add(new MeasurementInfo(levelText));
        }

        if(duration != null && !TextUtils.isEmpty(duration.getValue())) {
            // As in the preview, a duration that is present but empty is skipped; any other value
            // must hold a parseable number of seconds, otherwise parsing throws.
            String durationText = ViewGroupUtilsApi14.formatSeconds(resources, Long.parseLong(duration.getValue()));
            info.add(new MeasurementInfo(durationText));
        }

        return info;

    }

}
