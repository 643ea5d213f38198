/*
 * Builds preview text for an oxygen saturation sample from the percentage and pulse-rate
 * measurements, each followed by the unit of its data type. Either part may be empty, and no
 * default sample reminder is supplied.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class OxygenSaturationEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodOxygenation {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;
        // Both keys must be present in the map, since getValue is called on each result directly.
        final Measurement measurement = measurements.get("percentage");
        final Measurement pulseRateMeasurement = measurements.get("pulseRate");
        String measurementValue = "";

        if (!TextUtils.isEmpty(measurement.getValue())) {
            measurementValue = "" + measurement.getValue() + " " + ViewGroupUtilsApi14.getDataType(measurement).getUnit();
        }

        // For example, values 97 and 72 give two lines, the percentage with its unit and then the
        // pulse with its unit. With an empty percentage only the pulse line is shown, with no
        // leading line break.
        if (!TextUtils.isEmpty(pulseRateMeasurement.getValue())) {
            measurementValue = measurementValue + (TextUtils.isEmpty(measurementValue) ? "" : "\n") + pulseRateMeasurement.getValue() + " " + ViewGroupUtilsApi14.getDataType(pulseRateMeasurement).getUnit();
        }

        textView.setText(measurementValue);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
