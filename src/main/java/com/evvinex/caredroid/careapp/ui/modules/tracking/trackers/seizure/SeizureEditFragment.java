/*
 * Builds the edit-screen preview for a seizure entry and turns off default reminders for this
 * tracker. The preview shows the seizure type's enum name from TrackingRegistry. On a new line it
 * shows the raw duration value and the unit of the duration's data type, built with a space
 * argument through AppHelper. Either part is left out when its stored value is empty, and if both
 * are empty the preview is blank.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

import app.helpers.AppHelper;

public class SeizureEditFragment extends BaseTrackerEditFragment implements SampleTypes.Seizure {

    @Override
    public void bindPreviewView(final Tracker tracker, final View previewView, final Map<String, Measurement> measurements) {
        final TextView preview = (TextView) previewView;
        final Measurement typeMeasurement = measurements.get("type");
        final Measurement durationMeasurement = measurements.get("duration");
        String typeText = "";
        if (!TextUtils.isEmpty(typeMeasurement.getValue())) {
            // The stored value is looked up with this fragment's tracker type, so the preview
            // shows the registry's enum name rather than the raw stored key.
            typeText = AppHelper.newBuilder(typeText).append(TrackingRegistry.getInstance().getEnumName(getTrackerType(), typeMeasurement.getValue())).toString();
        }
        // Unlike the pain preview, the duration is neither parsed nor formatted here; the stored
        // string is used as is.
        final String durationText = durationMeasurement.getValue();
        if (!TextUtils.isEmpty(durationText)) {
            if (!TextUtils.isEmpty(typeText)) {
                typeText += "\n";
            }
            // The unit comes from the duration measurement's data type, obtained through
            // ViewGroupUtilsApi14.getDataType.
            typeText = AppHelper.newBuilderThreeStrings(typeText, durationText, " ").append(ViewGroupUtilsApi14.getDataType(durationMeasurement).getUnit()).toString();
        }

        preview.setText(typeText);
    }

    @Override
    public SampleReminder getDefaultSampleReminder() {
        //We don't want default reminders
        return null;
    }
}
