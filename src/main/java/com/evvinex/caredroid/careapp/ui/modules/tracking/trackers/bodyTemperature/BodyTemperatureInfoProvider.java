/*
 * Supplies body temperature details to the tracking screens. No average is shown, and each sample
 * yields at most one MeasurementInfo, built from the formatted "bodyTemperature" value split into
 * number and unit. Numeric values for charts come from the interface's default conversion,
 * followed by the temperature data type's own getValue.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.model.trackers.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class BodyTemperatureInfoProvider implements TrackerInfoProvider, SampleTypes.BodyTemperature {

    @Override
    public boolean shouldShowAverage() {
        return false;
    }

    @NonNull
    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {

        // The list is returned empty when the sample has no body temperature measurement.
        List<MeasurementInfo> info = new ArrayList<>();

        if (sample.getMeasurement("bodyTemperature") != null) {
            String value = sample.getMeasurement("bodyTemperature").getValue();
            // This variable holds the formatted value text, not a data type name.
            String dataTypeName = ((TemperatureDataType) ViewGroupUtilsApi14.getDataType(sample, "bodyTemperature")).formatValue(value);

            Pair<String, String> formattedValues;

            // The formatted value is split at the first space into value and unit
            if (!TextUtils.isEmpty(dataTypeName)) {
                // Non-empty text must contain a space, since index 1 is read, and anything after a
                // second space is dropped. For example, "37.2 °C" becomes the pair ("37.2", "°C").
                String[] split = dataTypeName.split(" ");
                String bloodPressureValue = split[0];
                String bloodPressureUnit = split[1];
                formattedValues = new Pair<>(bloodPressureValue, bloodPressureUnit);
            } else {
                // Null or empty formatted text still adds a row, with an empty value and unit.
                formattedValues = new Pair<>("", "");
            }

            info.add(new MeasurementInfo(formattedValues.first, formattedValues.second));
        }

        return info;

    }

    @Override
    public float getValueForMeasurement(Measurement measurement, DataType dataType) {
        // The interface default yields the raw float, and NaN means there is no usable value, so
        // it is passed through unconverted.
        float value = TrackerInfoProvider.super.getValueForMeasurement(measurement, dataType);
        if (Float.isNaN(value)) return value;

        // The data type passed in must be a TemperatureDataType, whose getValue converts the raw
        // number before it is returned.
        return ((TemperatureDataType)dataType).getValue(value);
    }
}
