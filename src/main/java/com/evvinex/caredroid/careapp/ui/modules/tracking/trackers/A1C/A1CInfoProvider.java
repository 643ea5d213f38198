/*
 * Describes how the A1C tracker is displayed. Each sample yields at most one "A1C" measurement
 * item, a target is shown but no average, and the timestamp is disabled. The default view is three
 * months, out of four supported periods, and the footer text comes from A1C string resources. The
 * remaining settings come from TrackerInfoDefaults, and no state is kept between calls.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.A1C;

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
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ui.tracking.config.TrackerInfoDefaults;

public class A1CInfoProvider implements TrackerInfoProvider, SampleTypes.A1c {

    @Override
    public TimePeriod getDefaultTimePeriod() {
        return TimePeriod.THREE_MONTHS;
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(final Resources resources, final Sample sample) {

        // Returns an empty list, never null, when the sample has no "A1C" measurement; otherwise
        // it returns exactly one item.
        final List<MeasurementInfo> measurementInfoItems = new ArrayList<MeasurementInfo>();

        if (sample.getMeasurement("A1C") != null) {
            measurementInfoItems.add(new MeasurementInfo(sample, "A1C"));
        }

        return measurementInfoItems;
    }

    @Override
    public boolean shouldShowAverage() {
        return false;
    }

    @Override
    public boolean shouldShowTarget() {
        return true;
    }

    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        // A new HashSet is built on every call, so a caller may change it without affecting later
        // results. A HashSet keeps no insertion order, so a caller that needs the periods in
        // sequence must sort them itself.
        final Set<TimePeriod> timePeriods = new HashSet<TimePeriod>();

        timePeriods.add(TimePeriod.THREE_MONTHS);
        timePeriods.add(TimePeriod.SIX_MONTHS);
        timePeriods.add(TimePeriod.ONE_YEAR);
        timePeriods.add(TimePeriod.ALL);

        return timePeriods;
    }

    @Override
    public String targetsFooterCopy(final Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_a1c);
    }

    @Override
    public String targetsFooterClickablePartCopy(final Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_a1c_clickable_part);
    }

    @Override
    public String targetsFooterClickablePartLink(final Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_a1c_link);
    }

    @Override
    public boolean disableTimestamp() {
        // Fixed at true here, while the CD4 and blood glucose providers take this flag from
        // TrackerInfoDefaults.
        return true;
    }

    // The remaining methods delegate to the shared provider defaults.
    @Override
    public MeasurementConfig getMeasurementConfig(final Tracker tracker, final Context context) {
        // Each delegate hands this provider to TrackerInfoDefaults along with its own arguments,
        // unchanged.
        return TrackerInfoDefaults.getMeasurementConfig(this, tracker, context);
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(final String type) {
        return TrackerInfoDefaults.getSubMeasurementTypesOrDefault(this, type);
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
}
