/*
 * Edit-screen fragment for the A1C tracker. It turns off the time picker, supplies no default
 * sample reminder, and shows the A1C value followed by its unit as the preview.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.A1C;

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

import app.helpers.AppHelper;

public class A1CEditFragment extends BaseTrackerEditFragment implements SampleTypes.A1c {
    @Override
    public boolean disableTimePicker() {
        // Matches A1CInfoProvider.disableTimestamp, which also returns true.
        return true;
    }

    @Override
    public void bindPreviewView(final Tracker tracker, final View view, final Map<String, Measurement> measurements) {
        // The caller must pass a TextView; any other View fails this cast with a
        // ClassCastException.
        final TextView preview = (TextView) view;
        final Measurement a1cMeasurement = measurements.get("A1C");
        String text = "";
        // TextUtils.isEmpty treats null and "" alike, so a blank value leaves the preview empty
        // rather than showing a bare unit. For example, value "6.5" with unit string U gives "6.5
        // U".
        if (!TextUtils.isEmpty(a1cMeasurement.getValue())) {
            text = AppHelper.newStringBuilder(text).append(a1cMeasurement.getValue()).append(" ").append(ViewGroupUtilsApi14.getDataType(a1cMeasurement).getUnit()).toString();
        }
        preview.setText(text);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
