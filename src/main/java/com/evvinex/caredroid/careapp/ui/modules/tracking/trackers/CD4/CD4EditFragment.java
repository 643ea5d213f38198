/*
 * Edit-screen fragment for the CD4 tracker, declared under the Hiv sample types. It supplies no
 * default sample reminder. Its preview can show up to three measurements (count, percentage and
 * viral load), one per line, each as value and unit.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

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

public class CD4EditFragment extends BaseTrackerEditFragment implements SampleTypes.Hiv {

    @Override
    public SampleReminder getDefaultSampleReminder() {
        return null;
    }

    @Override
    public void bindPreviewView(final Tracker tracker, final View view, final Map<String, Measurement> measurements) {
        // The caller must pass a TextView; any other View fails this cast.
        final TextView preview = (TextView) view;

        // All three lookups are used below without a null check, so the map is expected to hold
        // every one of these keys.
        final Measurement count = measurements.get("count");
        final Measurement percentage = measurements.get("percentage");
        final Measurement viralLoad = measurements.get("viralLoad");

        String text = "";

        if (!TextUtils.isEmpty(count.getValue())) {
            text = AppHelper.newStringBuilder(text).append(count.getValue()).append(" ").append(ViewGroupUtilsApi14.getDataType(count).getUnit()).toString();
        }
        if (!TextUtils.isEmpty(percentage.getValue())) {
            // A newline is added only when earlier text exists, so there is never a leading or
            // trailing break. For example, count "500" and viral load "20" with an empty
            // percentage give "500 Uc\n20 Uv", where Uc and Uv are their unit strings.
            if (!TextUtils.isEmpty(text)) {
                text = AppHelper.concatStrings(text, "\n");
            }
            text = AppHelper.newStringBuilder(text).append(percentage.getValue()).append(" ").append(ViewGroupUtilsApi14.getDataType(percentage).getUnit()).toString();
        }
        if (!TextUtils.isEmpty(viralLoad.getValue())) {
            if (!TextUtils.isEmpty(text)) {
                text = AppHelper.concatStrings(text, "\n");
            }
            text = AppHelper.newStringBuilder(text).append(viralLoad.getValue()).append(" ").append(ViewGroupUtilsApi14.getDataType(viralLoad).getUnit()).toString();
        }

        preview.setText(text);
    }
}
