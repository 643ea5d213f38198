/*
 * Edit-screen fragment for the blood glucose tracker. It overrides only the preview, showing the
 * "bloodGlucose" value and its unit, and inherits everything else from BaseTrackerEditFragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class BloodGlucoseEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodGlucose {

    @Override
    public void bindPreviewView(final Tracker tracker, final View view, final Map<String, Measurement> measurements) {
        final TextView preview = (TextView) view;
        final Measurement measurement = measurements.get("bloodGlucose");
        // A null or empty value clears the text with setText(null). Otherwise String.format joins
        // value and unit with one space, so "110" with unit string U shows "110 U".
        if (TextUtils.isEmpty(measurement.getValue())) {
            preview.setText(null);
        } else {
            preview.setText(String.format("%s %s", measurement.getValue(), ViewGroupUtilsApi14.getDataType(measurement).getUnit()));
        }
    }
}
