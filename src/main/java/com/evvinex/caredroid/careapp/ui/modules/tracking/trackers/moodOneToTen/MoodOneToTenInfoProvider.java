/*
 * Supplies the display entries for a mood sample by looking up the "moodOneToTen" measurement and
 * wrapping its scale-formatted text in a MeasurementInfo.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.content.modelext.trackers.ScaleDataTypeExt;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class MoodOneToTenInfoProvider implements TrackerInfoProvider, SampleTypes.Mood {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        // The list holds at most one entry, and a sample without this measurement yields an empty
        // list rather than null.
        final List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        final Measurement measurement = sample.getMeasurement("moodOneToTen");
        if (measurement != null) {
            // Formatting uses the same ScaleDataTypeExt helper as the edit fragment's preview, so
            // both screens show the same text for one value.
            final MeasurementInfo measurementInfo = new MeasurementInfo(ScaleDataTypeExt.format(resources, measurement));
            measurementInfoList.add(measurementInfo);
        }

        return measurementInfoList;
    }
}
