/*
 * Shows a body temperature reading in the tracker preview: bindPreviewView looks up the
 * "bodyTemperature" measurement in the given map, gets its TemperatureDataType through
 * ViewGroupUtilsApi14, and writes the formatted value into the preview view.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.model.trackers.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class BodyTemperatureEditFragment extends BaseTrackerEditFragment implements SampleTypes.BodyTemperature {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurementList) {
        // The preview view must be a TextView, or this cast throws ClassCastException.
        TextView textView = (TextView) view;

        Measurement measurement = measurementList.get("bodyTemperature");
        TemperatureDataType dataType = (TemperatureDataType) ViewGroupUtilsApi14.getDataType(measurement);
        // The map must hold this key, because the measurement is used without a null check. A null
        // or empty value clears the text instead of being formatted.
        if (TextUtils.isEmpty(measurement.getValue())) {
            textView.setText(null);
        } else {
            textView.setText(dataType.formatValue(measurement.getValue()));
        }
    }
}
