/*
 * Renders the nausea-scale measurement as preview text in an edit screen and supplies no default
 * sample reminder for this tracker. As with the mood tracker, the view must be a TextView and the
 * map must hold "nauseaOneToTen".
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.content.modelext.trackers.ScaleDataTypeExt;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class NauseaOneToTenEditFragment extends BaseTrackerEditFragment implements SampleTypes.Nausea {

    @Override
    public void bindPreviewView(Tracker tracker, View view, Map<String, Measurement> measurements) {
        final TextView textView = (TextView) view;
        final Measurement measurement = measurements.get("nauseaOneToTen");
        final String measurementValue;

        // A null or empty value sets empty text, which also clears whatever the view showed
        // before.
        if (!TextUtils.isEmpty(measurement.getValue())) {
            measurementValue = "" + ScaleDataTypeExt.format(getResources(), measurement);
        } else {
            measurementValue = "";
        }

        textView.setText(measurementValue);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }
}
