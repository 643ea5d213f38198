/*
 * Builds the headache preview text from the "level" and "duration" measurements. The level is
 * formatted by ScaleDataTypeExt, and the duration is parsed as a whole number of seconds and
 * formatted by ViewGroupUtilsApi14.formatSeconds, each on its own line.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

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

public class HeadacheEditFragment extends BaseTrackerEditFragment implements SampleTypes.Headache {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurementList) {
        TextView textView = (TextView) view;

        // Both keys must be present in the map, because both measurements are used without null
        // checks.
        Measurement level = measurementList.get("level");
        Measurement duration = measurementList.get("duration");

        String text = "";

        if (!TextUtils.isEmpty(level.getValue())) {
            text = text + ScaleDataTypeExt.format(getResources(), level);
        }

        if (!TextUtils.isEmpty(duration.getValue())) {
            // A newline is added only when level text was written. So level plus a duration of 90
            // seconds gives two lines, while duration alone gives one line with no leading break.
            text = text + (text.isEmpty() ? "" : "\n");
            // A non-empty duration must be a parseable long, or Long.parseLong throws
            // NumberFormatException.
            String formattedDuration = ViewGroupUtilsApi14.formatSeconds(getResources(), Long.parseLong(duration.getValue()));
            text = text + formattedDuration;
        }

        textView.setText(text);

    }
}
