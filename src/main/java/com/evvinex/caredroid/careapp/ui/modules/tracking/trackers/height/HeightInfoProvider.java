/*
 * Describes the height tracker to the tracking screens. No average is shown, and each sample
 * yields at most one formatted height row. Charts default to three months and offer three months,
 * six months, one year and all time. Chart values come from the interface's default conversion,
 * then pass through HeightDataType's getValue.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.HeightDataType;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeightInfoProvider implements TrackerInfoProvider, SampleTypes.Height {

    @Override
    public boolean shouldShowAverage() {
        return false;
    }

    @Override
    public TimePeriod getDefaultTimePeriod() {
        return TimePeriod.THREE_MONTHS;
    }

    @NonNull
    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {

        List<MeasurementInfo> info = new ArrayList<>();

        Measurement measurement = sample.getMeasurement("height");

        // Without a height measurement the list stays empty. An empty value is still passed to
        // formatValue, unlike the preview, which clears its text instead.
        if (measurement != null) {
            HeightDataType dataType = (HeightDataType) ViewGroupUtilsApi14.getDataType(measurement);
            String value = dataType.formatValue(measurement.getValue());
            info.add(new MeasurementInfo(value));
        }

        return info;
    }

    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        // A new HashSet is built on each call, so changes by a caller do not carry into later
        // calls; the set keeps no order among the periods.
        Set<TimePeriod> periods = new HashSet<>();
        periods.add(TimePeriod.THREE_MONTHS);
        periods.add(TimePeriod.SIX_MONTHS);
        periods.add(TimePeriod.ONE_YEAR);
        periods.add(TimePeriod.ALL);
        return periods;
    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        float value = TrackerInfoProvider.super.getValueForMeasurement(measurement, dataType);
        // NaN from the default means there is no numeric value, so it is returned without calling
        // the height conversion.
        if (Float.isNaN(value)) return value;

        return ((HeightDataType) dataType).getValue(value);
    }

}
