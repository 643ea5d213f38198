/*
 * Shows a height reading in the tracker preview by formatting the "height" measurement through its
 * HeightDataType, and offers no default sample reminder for this tracker.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.trackers.HeightDataType;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class HeightEditFragment extends BaseTrackerEditFragment implements SampleTypes.Height {
    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurementList) {
        TextView textView = (TextView) view;

        Measurement measurement = measurementList.get("height");
        HeightDataType dataType = (HeightDataType) ViewGroupUtilsApi14.getDataType(measurement);
        // The measurement must be in the map, because it is used before this check. A null or
        // empty value clears the text.
        if (TextUtils.isEmpty(measurement.getValue())) {
            textView.setText(null);
        } else {
            textView.setText(dataType.formatValue(measurement.getValue()));
        }
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
