package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;

import java.util.List;
import java.util.Set;

/**
 * Supplies per-tracker behavior for values, display formatting, targets and the time periods the
 * viewer uses.
 */
public interface TrackerInfoProvider {

    float getValueForMeasurement(Measurement measurement, DataType dataType);

    List<MeasurementInfo> getMeasurementInfo(Resources res, Sample sample);

    boolean shouldShowTarget();

    boolean shouldShowAverage();

    /**
     * Returns the sub-measurement types of a base type, or a default set when it has none.
     */
    String[] getSubMeasurementTypesOrDefault(final String baseType);

    MeasurementConfig getMeasurementConfig(Tracker tracker, Context context);

    String targetsFooterCopy(Context context);

    String targetsFooterClickablePartCopy(Context context);

    String targetsFooterClickablePartLink(Context context);

    /**
     * Formats a raw chart Y value as text for the given tracker and measurement type.
     */
    String getYAxisFormattedValue(Tracker tracker, String type, float value);

    boolean disableTimestamp();

    /**
     * The filter periods this tracker allows, and the one selected first.
     */
    Set<TimePeriod> getSupportedTimePeriods();

    TimePeriod getDefaultTimePeriod();

    String getTypeNameFromEnum(String typeEnum, String type);
}
