/*
 * Describes how cough samples are measured and listed. It gives a fixed configuration naming
 * "severity", builds display entries from a sample's severity and type measurements, and turns off
 * the average display.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cough

import android.content.Context
import android.content.res.Resources

import com.evvinex.caredroid.careapp.content.modelext.trackers.format
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider

class CoughInfoProvider : TrackerInfoProvider, SampleTypes.Cough {

    override fun getMeasurementConfig(tracker: Tracker?, context: Context?): MeasurementConfig? {
        // The tracker and context are not read, so every call returns the same configuration.
        return MeasurementConfig(listOf<String>("severity"), null, "severity")
    }

    /**
     * Entries come in a fixed order, severity first and type second. A missing measurement is
     * skipped, so a sample with neither gives an empty list.
     */
    override fun getMeasurementInfo(resources: Resources, sample: Sample): List<com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo> {
        val info = ArrayList<com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo>()
        val severity = sample.getMeasurement("severity")
        val type = sample.getMeasurement("type")

        if (severity != null) {
            info.add(com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo(format(resources, severity)))
        }
        if (type != null) {
            // Unlike severity, the type is not passed through format; it is added as its raw value
            // with an empty second argument.
            info.add(com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo(type.value, ""))
        }
        return info
    }

    override fun shouldShowAverage(): Boolean {
        return false
    }
}
