/*
 * Builds the preview text for a pain entry being edited. The pain level is formatted through
 * ScaleDataTypeExt and the duration is parsed as a long and passed to
 * ViewGroupUtilsApi14.formatSeconds, and each is shown only when its value is non-empty. When both
 * are present they are joined by a newline, and the result is written into the preview view.
 * Entries are read from the measurements map under the "painLevel" and "duration" keys.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.modelext.trackers.ScaleDataTypeExt;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

import app.helpers.AppHelper;

public class PainEditFragment extends BaseTrackerEditFragment implements SampleTypes.Pain {

    @Override
    public void bindPreviewView(final Tracker tracker, final View previewView, final Map<String, Measurement> measurements) {
        // The preview view must be a TextView, or this cast throws.
        final TextView preview = (TextView) previewView;
        final Measurement painLevelMeasurement = measurements.get("painLevel");
        final Measurement durationMeasurement = measurements.get("duration");
        String previewText = "";
        if (!TextUtils.isEmpty(painLevelMeasurement.getValue())) {
            previewText = AppHelper.concatStrings(previewText, ScaleDataTypeExt.format(getResources(), painLevelMeasurement));
        }
        if (!TextUtils.isEmpty(durationMeasurement.getValue())) {
            // The separator is added only after a pain level has been written, so a duration on
            // its own has no leading blank line.
            if (!TextUtils.isEmpty(previewText)) {
                previewText = AppHelper.concatStrings(previewText, "\n");
            }
            // The stored duration must be a whole-number string: "90" becomes 90L, while "1.5"
            // makes Long.parseLong throw.
            previewText = AppHelper.concatStrings(previewText, ViewGroupUtilsApi14.formatSeconds(getResources(), Long.parseLong(durationMeasurement.getValue())));
        }
        preview.setText(previewText);
    }
}
