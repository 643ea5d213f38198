/*
 * Describes the CD4 tracker for display. It lists which of the count, percentage and viral load
 * measurements a sample holds. Every other setting is delegated to TrackerInfoDefaults, with this
 * provider passed in. Unlike the A1C and blood glucose providers, it fixes no values of its own,
 * so its time periods, target, average, timestamp and footer all follow the shared defaults.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.ui.tracking.config.TrackerInfoDefaults;

public class CD4InfoProvider implements TrackerInfoProvider, SampleTypes.Hiv {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(final Resources resources, final Sample sample) {
        // Items are always added in the order count, percentage, viral load, and missing ones are
        // skipped. A sample with only count and viral load yields two items, count first; a sample
        // with none yields an empty list.
        final List<MeasurementInfo> measurementInfoItems = new ArrayList<MeasurementInfo>();

        final Measurement count = sample.getMeasurement("count");
        final Measurement percentage = sample.getMeasurement("percentage");
        final Measurement viralLoad = sample.getMeasurement("viralLoad");

        if (count != null) {
            // MeasurementInfo receives the sample and the key, not the Measurement fetched above;
            // that lookup serves only as the presence test.
            measurementInfoItems.add(new MeasurementInfo(sample, "count"));
        }
        if (percentage != null) {
            measurementInfoItems.add(new MeasurementInfo(sample, "percentage"));
        }
        if (viralLoad != null) {
            measurementInfoItems.add(new MeasurementInfo(sample, "viralLoad"));
        }

        return measurementInfoItems;
    }

    // The remaining methods delegate to the shared provider defaults.
    @Override
    public boolean disableTimestamp() {
        // Timestamp handling follows the defaults here, whereas A1CInfoProvider fixes it to true.
        return TrackerInfoDefaults.disableTimestamp(this);
    }

    @Override
    public TimePeriod getDefaultTimePeriod() {
        // The default period comes from TrackerInfoDefaults; A1CInfoProvider fixes it to
        // THREE_MONTHS instead.
        return TrackerInfoDefaults.getDefaultTimePeriod(this);
    }

    @Override
    public MeasurementConfig getMeasurementConfig(final Tracker tracker, final Context context) {
        return TrackerInfoDefaults.getMeasurementConfig(this, tracker, context);
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(final String type) {
        return TrackerInfoDefaults.getSubMeasurementTypesOrDefault(this, type);
    }

    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        // Supported periods come from the defaults rather than from an explicit set like the one
        // A1CInfoProvider builds.
        return TrackerInfoDefaults.getSupportedTimePeriods(this);
    }

    @Override
    public String getTypeNameFromEnum(final String type, final String enumValue) {
        return TrackerInfoDefaults.getTypeNameFromEnum(this, type, enumValue);
    }

    @Override
    public float getValueForMeasurement(final Measurement measurement, final DataType type) {
        return TrackerInfoDefaults.getValueForMeasurement(this, measurement, type);
    }

    @Override
    public String getYAxisFormattedValue(final Tracker tracker, final String type, final float value) {
        return TrackerInfoDefaults.getYAxisFormattedValue(this, tracker, type, value);
    }

    @Override
    public boolean shouldShowAverage() {
        return TrackerInfoDefaults.shouldShowAverage(this);
    }

    @Override
    public boolean shouldShowTarget() {
        // Target visibility and the three footer strings below all come from the defaults. The A1C
        // and blood glucose providers override these with true and with their own string
        // resources.
        return TrackerInfoDefaults.shouldShowTarget(this);
    }

    @Override
    public String targetsFooterClickablePartCopy(final Context context) {
        return TrackerInfoDefaults.targetsFooterClickablePartCopy(this, context);
    }

    @Override
    public String targetsFooterClickablePartLink(final Context context) {
        return TrackerInfoDefaults.targetsFooterClickablePartLink(this, context);
    }

    @Override
    public String targetsFooterCopy(final Context context) {
        return TrackerInfoDefaults.targetsFooterCopy(this, context);
    }
}
