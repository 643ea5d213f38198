/*
 * Renders the mood-scale measurement of a tracker as preview text in an edit screen. The view
 * passed in must be a TextView, and the measurement map must hold an entry under "moodOneToTen",
 * because its value is read without a null check.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.content.modelext.trackers.ScaleDataTypeExt;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class MoodOneToTenEditFragment extends BaseTrackerEditFragment implements SampleTypes.Mood {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;

        final Measurement measurement = measurements.get("moodOneToTen");
        final String measurementValue;

        // A null or empty value leaves the view blank instead of being formatted.
        if (!TextUtils.isEmpty(measurement.getValue())) {
            measurementValue = "" + ScaleDataTypeExt.format(getResources(), measurement);
        } else {
            measurementValue = "";
        }

        textView.setText(measurementValue);
    }
}
