/*
 * Supplies blood pressure display and chart settings for the tracking module. Systolic and
 * diastolic are joined into one "systolic/diastolic" text, which both this class and the edit
 * fragment's preview use; pulse rate stays a separate entry. Charts use a combined "bloodPressure"
 * type that expands into BLOOD_PRESSURE_TYPES, and y-axis labels fall back to systolic formatting.
 * Footer strings are blood-pressure specific, while the remaining overrides delegate to the
 * interface defaults.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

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
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class BloodPressureInfoProvider implements TrackerInfoProvider, SampleTypes.BloodPressure {

    /**
     * Joins the two values with a slash and puts the list placeholder string in place of a null
     * measurement or a null value. For example, "120" with no diastolic gives "120/" plus the
     * placeholder. An empty but non-null value is kept as empty text.
     */
    public static String combineMeasurement(Resources resources, Measurement systolicMeasurement, Measurement diastolicMeasurement) {
        String emptyPlaceHolder = resources.getString(R.string.module_tracking_list_value_placeholder);
        return (systolicMeasurement != null && systolicMeasurement.getValue() != null ? systolicMeasurement.getValue() : emptyPlaceHolder)
                + '/'
                + (diastolicMeasurement != null && diastolicMeasurement.getValue() != null ? diastolicMeasurement.getValue() : emptyPlaceHolder);
    }

    @Override
    public boolean disableTimestamp(){
        return TrackerInfoProvider.super.disableTimestamp();
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        // Declares two chart measurements. The combined "bloodPressure" is labelled with the
        // tracker's name resource, and "pulseRate" is labelled with its data type's name.
        // "bloodPressure" is also passed as the last argument.
        return new MeasurementConfig(Arrays.<String>asList("bloodPressure", "pulseRate"),
                new String[]{context.getString(tracker.mNameResId), ViewGroupUtilsApi14.getName(tracker.mDataTypes.get("pulseRate"))},
                "bloodPressure");
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String measurementType) {
        // "bloodPressure" expands to BLOOD_PRESSURE_TYPES from SampleTypes.BloodPressure. Any
        // other type, null included, becomes a one-element array holding itself.
        if("bloodPressure".equals(measurementType)) {
            return BLOOD_PRESSURE_TYPES;
        } else {
            return new String[]{measurementType};
        }
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample item) {
        List<MeasurementInfo> list = new ArrayList<>();
        Measurement systolicMeasurement = item.getMeasurement("systolic");
        Measurement diastolicMeasurement = item.getMeasurement("diastolic");
        Measurement pulseRate = item.getMeasurement("pulseRate");
        // The combined text and the systolic unit are computed before the presence check, so a
        // diastolic-only sample still uses the unit looked up for "systolic".
        String measurementData = combineMeasurement(resources, systolicMeasurement, diastolicMeasurement);
        String measurementUnit = ViewGroupUtilsApi14.getDataType(item, "systolic").getUnit();
        // One pressure entry is added when at least one side exists, with the missing side shown
        // as the placeholder. A present pulse rate adds a second entry built from the sample.
        if (systolicMeasurement != null || diastolicMeasurement != null) {
            list.add(new MeasurementInfo(measurementData, measurementUnit));
        }
        if (pulseRate != null) {
            list.add(new MeasurementInfo(item, "pulseRate"));
        }
        return list;
    }

    @Override
    public TimePeriod getDefaultTimePeriod() {
        return TrackerInfoProvider.super.getDefaultTimePeriod();
    }

    @Override
    public Set<TimePeriod> getSupportedTimePeriods() {
        return TrackerInfoProvider.super.getSupportedTimePeriods();
    }

    @Override
    public String getTypeNameFromEnum(String type, String enumValue) {
        return TrackerInfoProvider.super.getTypeNameFromEnum(type, enumValue);
    }

    @Override
    public String getYAxisFormattedValue(Tracker tracker, String measurementType,  float value) {
        String formattedValue = TrackerInfoProvider.super.getYAxisFormattedValue(tracker, measurementType, value);
        // When the default formatting yields null or empty text, the systolic data type formats
        // the value instead, whatever measurementType was passed.
        return TextUtils.isEmpty(formattedValue) ? tracker.mDataTypes.get("systolic").getFormattedValue(value) : formattedValue;
    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        return TrackerInfoProvider.super.getValueForMeasurement(measurement, dataType);
    }

    @Override
    public String targetsFooterCopy(Context context) {
        // The footer text, its clickable part and its link all come from blood pressure string
        // resources.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_pressure);
    }

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_blood_pressure_clickable_part);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        return context.getString(R.string.module_tracking_target_edit_footer_blood_pressure_link);
    }

    @Override
    public boolean shouldShowTarget() {
        // Targets are always shown for this tracker.
        return true;
    }

    @Override
    public boolean shouldShowAverage() {
        return TrackerInfoProvider.super.shouldShowAverage();
    }
}
