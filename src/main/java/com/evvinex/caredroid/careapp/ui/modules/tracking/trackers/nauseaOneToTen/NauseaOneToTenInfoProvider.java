/*
 * Supplies display entries for a nausea sample and turns off the average for this tracker. When
 * the "nauseaOneToTen" measurement is present, it becomes one MeasurementInfo built from its
 * scale-formatted text.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.content.modelext.trackers.ScaleDataTypeExt;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.List;

public class NauseaOneToTenInfoProvider implements TrackerInfoProvider, SampleTypes.Nausea {

    @Override
    public boolean shouldShowAverage() {
        return false;
    }

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        // An absent measurement gives an empty list, so callers can iterate over the result
        // without a null check.
        final List<MeasurementInfo> measurementInfoList = new ArrayList<>();
        final Measurement measurement = sample.getMeasurement("nauseaOneToTen");
        if (measurement != null) {
            final MeasurementInfo measurementInfo = new MeasurementInfo(ScaleDataTypeExt.format(resources, measurement));
            measurementInfoList.add(measurementInfo);
        }

        return measurementInfoList;
    }
}
