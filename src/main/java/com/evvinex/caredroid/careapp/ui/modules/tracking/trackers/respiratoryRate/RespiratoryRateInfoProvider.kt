/*
 * Lists a respiratory rate sample's display entries: one entry built from the sample and the
 * "respiratoryRate" key when that measurement exists, otherwise an empty list.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.respiratoryRate

import android.content.res.Resources

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider

class RespiratoryRateInfoProvider : TrackerInfoProvider, SampleTypes.RespiratoryRate {

    override fun getMeasurementInfo(resources: Resources, sample: Sample): List<MeasurementInfo> {
        val info = ArrayList<MeasurementInfo>()
        // This presence check keeps a sample with no reading from producing an entry.
        if (sample.getMeasurement("respiratoryRate") != null) {
            info.add(MeasurementInfo(sample, "respiratoryRate"))
        }
        return info
    }
}
