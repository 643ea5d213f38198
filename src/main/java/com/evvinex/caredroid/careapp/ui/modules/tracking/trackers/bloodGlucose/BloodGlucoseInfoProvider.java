/*
 * Describes the blood glucose tracker for display. Each sample yields at most one "bloodGlucose"
 * measurement item, and a target is shown. The target footer text, its clickable part and the link
 * come from blood glucose string resources. All other settings, including time periods, average
 * and timestamp, come from TrackerInfoDefaults with this provider passed in, and no state is held
 * between calls.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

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
import java.util.List;
import java.util.Set;

import app.ui.tracking.config.TrackerInfoDefaults;

public class BloodGlucoseInfoProvider implements TrackerInfoProvider, SampleTypes.BloodGlucose {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(final Resources resources, final Sample sample) {
        // A new list is built on each call. It is empty, never null, when the sample has no
        // "bloodGlucose" measurement, so callers can iterate it directly.
        final List<MeasurementInfo> measurementInfoItems = new ArrayList<MeasurementInfo>();

        if (sample.getMeasurement("bloodGlucose") != null) {
            measurementInfoItems.add(new MeasurementInfo(sample, "bloodGlucose"));
        }
        return measurementInfoItems;
    }

    @Override
    public boolean shouldShowTarget() {
        // Fixed at true rather than taken from the defaults, as in A1CInfoProvider;
        // CD4InfoProvider leaves this to TrackerInfoDefaults.
        return true;
    }

    @Override
    public String targetsFooterCopy(final Context context) {
        // The three footer strings are resolved through the given Context on every call, so they
        // follow its current resources and locale.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_glucose);
    }

    @Override
    public String targetsFooterClickablePartCopy(final Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_blood_glucose_clickable_part);
    }

    @Override
    public String targetsFooterClickablePartLink(final Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_blood_glucose_link);
    }

    // The remaining methods delegate to the shared provider defaults.
    @Override
    public boolean disableTimestamp() {
        // Unlike in A1CInfoProvider, neither timestamp handling nor the default period is fixed
        // here; both follow TrackerInfoDefaults.
        return TrackerInfoDefaults.disableTimestamp(this);
    }

    @Override
    public TimePeriod getDefaultTimePeriod() {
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
        // Average visibility follows the defaults; A1CInfoProvider fixes it to false instead.
        return TrackerInfoDefaults.shouldShowAverage(this);
    }
}
