/*
 * Supplies body weight display and chart settings for the tracking module. For display, a sample's
 * "bodyMass" value is formatted with WeightDataType and split into a value and unit pair. Chart
 * values are passed through the same data type's getValue. The footer text is weight-specific and
 * targets are always shown; the remaining overrides delegate to the interface defaults.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.model.trackers.WeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BodyMassInfoProvider implements TrackerInfoProvider, SampleTypes.BodyMass {

    /**
     * Shared value/unit pair used when formatting produces empty or null text.
     */
    private static final Pair<String, String> EMPTY_WEIGHT_INFO = new Pair<>("", "");

    @Override
    public boolean disableTimestamp(){
        return TrackerInfoProvider.super.disableTimestamp();
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample item) {
        List<MeasurementInfo> list = new ArrayList<>();
        // Without a "bodyMass" measurement the list stays empty. With one present, exactly one
        // entry is added, which may hold two empty strings.
        if(item.getMeasurement("bodyMass")!= null) {
            String weight = item.getMeasurement("bodyMass").getValue();
            DataType maybeWeight = ViewGroupUtilsApi14.getDataType(item, "bodyMass");
            String convertedFormattedString = ((WeightDataType)maybeWeight).formatValue(weight);
            Pair<String, String> weightInfo;
            if(!TextUtils.isEmpty(convertedFormattedString)) {
                // The formatted text is split on spaces, with the first piece taken as the value
                // and the second as the unit. For example, a formatted "72.5 kg" gives ("72.5",
                // "kg"); any further pieces are dropped.
                String[] splits = convertedFormattedString.split(" ");
                weightInfo = new Pair<>(splits[0], splits[1]);
            } else {
                weightInfo = EMPTY_WEIGHT_INFO;
            }

            list.add(new MeasurementInfo(weightInfo.first, weightInfo.second));
        }
        return list;
    }

    @Override
    public MeasurementConfig getMeasurementConfig(Tracker tracker, Context context) {
        return TrackerInfoProvider.super.getMeasurementConfig(tracker, context);
    }

    @Override
    public String[] getSubMeasurementTypesOrDefault(String measurementType) {
        return TrackerInfoProvider.super.getSubMeasurementTypesOrDefault(measurementType);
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
    public String getTypeNameFromEnum(String type, String typeEnumValue) {
        return TrackerInfoProvider.super.getTypeNameFromEnum(type, typeEnumValue);
    }

    @Override
    public String getYAxisFormattedValue(Tracker tracker, String measurementType, float rawValue) {
        return TrackerInfoProvider.super.getYAxisFormattedValue(tracker, measurementType, rawValue);
    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        float measure = TrackerInfoProvider.super.getValueForMeasurement(measurement, dataType);
        // NaN from the default is returned unchanged without calling the data type. Any other
        // value goes through WeightDataType.getValue, so dataType must be a WeightDataType here.
        return Float.isNaN(measure) ? measure : ((WeightDataType)dataType).getValue(measure);
    }

    @Override
    public String targetsFooterCopy(Context context) {
        // Only the footer text is weight-specific; the clickable part and link keep the interface
        // defaults.
        return context.getString(R.string.module_tracking_target_edit_footer_weight);
    }

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        return TrackerInfoProvider.super.targetsFooterClickablePartCopy(context);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        return TrackerInfoProvider.super.targetsFooterClickablePartLink(context);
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
