/*
 * Builds the preview for a sleep duration entry. The stored value is read as a float number of
 * hours, converted to a whole number of seconds with JScience, and passed to
 * ViewGroupUtilsApi14.formatSeconds. An empty value leaves the preview blank.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

import app.helpers.AppHelper;

public class SleepDurationEditFragment extends BaseTrackerEditFragment implements SampleTypes.Sleep {

    @Override
    public void bindPreviewView(final Tracker tracker, final View previewView, final Map<String, Measurement> measurements) {
        final TextView preview = (TextView) previewView;
        final Measurement sleepDurationMeasurement = measurements.get("sleepDuration");
        String sleepDurationText = "";
        if (!TextUtils.isEmpty(sleepDurationMeasurement.getValue())) {
            // Example: "7.5" hours times 3600 gives 27000 seconds. A non-numeric string makes
            // Float.parseFloat throw.
            final long sleepDurationSeconds = Amount.valueOf(Float.parseFloat(sleepDurationMeasurement.getValue()), NonSI.HOUR).longValue(SI.SECOND);
            sleepDurationText = AppHelper.concatStrings(sleepDurationText, ViewGroupUtilsApi14.formatSeconds(getResources(), sleepDurationSeconds));
        }

        // When the value is empty this sets an empty string, clearing any earlier preview text.
        preview.setText(sleepDurationText);
    }
}
