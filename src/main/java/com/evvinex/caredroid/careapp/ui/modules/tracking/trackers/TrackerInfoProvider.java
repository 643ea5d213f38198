/*
 * Defines what a tracker supplies for display: measurement rows, targets and averages, axis
 * formatting, footer text and supported time periods. Only getMeasurementInfo must be implemented.
 * Every other method defaults to a static helper in TrackerInfoDefaults, which receives this
 * provider along with the method's arguments.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;

import app.ui.tracking.config.TrackerInfoDefaults;

import java.util.List;
import java.util.Set;

public interface TrackerInfoProvider {

    // The defaults are TrackerInfoDefaults'; a provider overrides only what it changes.

    default float getValueForMeasurement(Measurement measurement, DataType dataType) {
        return TrackerInfoDefaults.getValueForMeasurement(this, measurement, dataType);
    }

    /**
     * The one abstract method: each implementation turns a sample into the MeasurementInfo rows it
     * shows.
     */
    List<MeasurementInfo> getMeasurementInfo(Resources res, Sample sample);

    default boolean shouldShowTarget() {
        return TrackerInfoDefaults.shouldShowTarget(this);
    }

    default boolean shouldShowAverage() {
        return TrackerInfoDefaults.shouldShowAverage(this);
    }

    default String[] getSubMeasurementTypesOrDefault(final String baseType) {
        return TrackerInfoDefaults.getSubMeasurementTypesOrDefault(this, baseType);
    }

    default MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        return TrackerInfoDefaults.getMeasurementConfig(this, tracker, context);
    }

    default String targetsFooterCopy(Context context) {
        return TrackerInfoDefaults.targetsFooterCopy(this, context);
    }

    default String targetsFooterClickablePartCopy(Context context) {
        return TrackerInfoDefaults.targetsFooterClickablePartCopy(this, context);
    }

    default String targetsFooterClickablePartLink(Context context) {
        return TrackerInfoDefaults.targetsFooterClickablePartLink(this, context);
    }

    /**
     * SampleHighlightView also calls this for its marker text, so an override changes that text
     * too.
     */
    default String getYAxisFormattedValue(Tracker tracker, String type, float value) {
        return TrackerInfoDefaults.getYAxisFormattedValue(this, tracker, type, value);
    }

    default boolean disableTimestamp() {
        return TrackerInfoDefaults.disableTimestamp(this);
    }

    /**
     * The default result is cast to Set<TimePeriod> without checking its elements. The helper must
     * therefore return only TimePeriod values, or a later read fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    default Set<TimePeriod> getSupportedTimePeriods() {
        return (Set<TimePeriod>) TrackerInfoDefaults.getSupportedTimePeriods(this);
    }

    default TimePeriod getDefaultTimePeriod() {
        return TrackerInfoDefaults.getDefaultTimePeriod(this);
    }

    default String getTypeNameFromEnum(String typeEnum, String type) {
        return TrackerInfoDefaults.getTypeNameFromEnum(this, typeEnum, type);
    }
}
