/*
 * Edit screen for body weight entries. Its preview shows the "bodyMass" value formatted by its
 * WeightDataType, or clears the text when the value is empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.model.trackers.WeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;

import java.util.Map;

public class BodyMassEditFragment extends BaseTrackerEditFragment implements SampleTypes.BodyMass {

    public BodyMassEditFragment() {
    }

    @Override
    public void bindPreviewView(Tracker tracker, View rowView, Map<String, Measurement> measurements) {
        TextView v = (TextView) rowView;
        Measurement bodyMassMeasurement = measurements.get("bodyMass");
        WeightDataType dataType = (WeightDataType) ViewGroupUtilsApi14.getDataType(bodyMassMeasurement);
        // A null or empty value sets null text instead of being passed to formatValue.
        if (TextUtils.isEmpty(bodyMassMeasurement.getValue())) {
            v.setText(null);
        } else {
            v.setText(dataType.formatValue(bodyMassMeasurement.getValue()));
        }
    }

}
