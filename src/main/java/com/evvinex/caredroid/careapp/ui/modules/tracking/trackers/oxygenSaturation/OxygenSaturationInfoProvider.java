/*
 * Describes oxygen saturation samples for lists and charts: which measurements a sample yields,
 * which sub-types exist, and how Y-axis labels read. Entries are built from the sample and the
 * measurement name rather than from pre-formatted text.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OxygenSaturationInfoProvider implements TrackerInfoProvider, SampleTypes.BloodOxygenation {

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // The same name fills the one-element list and the last argument, with null between them;
        // the tracker and context are unused.
        return new MeasurementConfig(Collections.singletonList("oxygenSaturation"), null, "oxygenSaturation");
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        final Measurement measurement = sample.getMeasurement("percentage");
        final Measurement pulseRateMeasurement = sample.getMeasurement("pulseRate");

        // Each measurement is added only if the sample has it, so the list has zero, one or two
        // entries, with the percentage first.
        if (measurement != null) {
            measurementInfoList.add(new MeasurementInfo(sample, "percentage"));
        }

        if (pulseRateMeasurement != null) {
            measurementInfoList.add(new MeasurementInfo(sample, "pulseRate"));
        }

        return measurementInfoList;
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String measurementType) {
        // The argument is ignored, and every measurement type maps to the same
        // BLOOD_OXYGENATION_TYPES array.
        return SampleTypes.BloodOxygenation.BLOOD_OXYGENATION_TYPES;
    }

    @Override
    public String getYAxisFormattedValue(Tracker tracker, String measurementName, float value) {
        String formatYAxisValue = TrackerInfoProvider.super.getYAxisFormattedValue(tracker, measurementName, value);

        // When the interface default yields null or empty text, the value is rounded up to a whole
        // number, so 94.2 becomes "95" and 96.0 stays "96".
        if (TextUtils.isEmpty(formatYAxisValue)) {
            formatYAxisValue = String.valueOf((int) Math.ceil(value));
        }

        return formatYAxisValue;
    }
}
