/*
 * Edit screen for blood pressure entries. It shows a preview built from the systolic, diastolic
 * and pulse rate measurements. On commit it rejects any set where only one of systolic or
 * diastolic is present. That check runs after the base class has prepared the list, and a failure
 * is reported with an alert toast and a null result.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.utils.ListProcessor;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.Map;

public class BloodPressureEditFragment extends BaseTrackerEditFragment implements SampleTypes.BloodPressure {

    public BloodPressureEditFragment() {
    }

    /**
     * Builds up to two lines. The first is "systolic/diastolic unit" when either pressure value is
     * non-empty; the second is the pulse value with its unit. The pressure unit comes from the
     * systolic data type only. For example, systolic "120", diastolic null and pulse "70" give
     * "120/" plus the placeholder, then the unit, a newline, and "70" with the pulse unit. If all
     * three are empty, the text is cleared to an empty string.
     */
    @Override
    public void bindPreviewView(Tracker tracker, View rowView, Map<String, Measurement> measurements) {
        TextView v = (TextView) rowView;
        Measurement systolic = measurements.get("systolic");
        Measurement diastole = measurements.get("diastolic");
        Measurement pulseRate = measurements.get("pulseRate");
        String bloodPressureValues = "";

        if (!TextUtils.isEmpty(systolic.getValue()) || !TextUtils.isEmpty(diastole.getValue())) {
            String combined = BloodPressureInfoProvider.combineMeasurement(getResources(), systolic, diastole);
            String unit = ViewGroupUtilsApi14.getDataType(systolic).getUnit();
            bloodPressureValues = combined + ' ' + unit;
        }
        if (!TextUtils.isEmpty(pulseRate.getValue())) {
            // The newline is added only when a pressure line already exists, so pulse alone takes
            // the first line.
            bloodPressureValues = (TextUtils.isEmpty(bloodPressureValues) ? "" : bloodPressureValues + '\n') + pulseRate.getValue() + ' ' + ViewGroupUtilsApi14.getDataType(pulseRate).getUnit();
        }
        v.setText(bloodPressureValues);
    }

    /**
     * Starts from the base class result and adds a pairing rule: systolic and diastolic must be
     * committed together.
     */
    @Override
    public List<Measurement> prepareMeasurementsForCommit() {
        List<Measurement> result = super.prepareMeasurementsForCommit();
        // With a null base result or a false ensureView(), validation is skipped and the base
        // result is returned as it is.
        if (result != null && ensureView()) {
            // Collects the type of each prepared measurement so that presence can be checked by
            // type name.
            Iterable<String> iterable = ListProcessor.on(result)
                    .map(new ListProcessor.ListMapper<Measurement, String>() {
                        @Override
                        public String map(Measurement source) {
                            return source.getType();
                        }
                    })
                    .asList();
            String systolicsName = ViewGroupUtilsApi14.getName(getTracker().mDataTypes.get("systolic"));
            String dialosticName = ViewGroupUtilsApi14.getName(getTracker().mDataTypes.get("diastolic"));
            List<String> typeList = (List<String>) iterable;
            String errorMessage = null;
            // Both present or both absent passes. In each one-sided case, the message names the
            // present type first and the missing one second.
            if (typeList.contains("systolic") && !typeList.contains("diastolic")) {
                errorMessage = getString(R.string.module_tracking_edit_validation_error_blood_pressure, systolicsName, dialosticName);
            } else {
                if (typeList.contains("diastolic") && !typeList.contains("systolic")) {
                    errorMessage = getString(R.string.module_tracking_edit_validation_error_blood_pressure, dialosticName, systolicsName);
                }
            }
            if (errorMessage != null) {
                new CareDroidToast(getActivity(), errorMessage, CareDroidToast.Style.ALERT, Toast.LENGTH_SHORT).show();
                // Replacing the list with null means no measurements are returned for commit.
                result = null;
            }
        }
        return result;
    }

}
