/*
 * Describes how INR samples are shown in tracking history. A sample yields at most one info row,
 * for its "INR" measurement. The timestamp is turned off, and the chart offers only ranges from
 * three months up to all data.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.INR

import android.content.res.Resources

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider

class INRInfoProvider : TrackerInfoProvider, SampleTypes.Inr {
    override fun getMeasurementInfo(resources: Resources, sample: Sample): List<MeasurementInfo> {
        val result = ArrayList<MeasurementInfo>()
        // A sample with no "INR" measurement gives an empty list, so no row is shown for it.
        if (sample.getMeasurement("INR") != null) {
            result.add(MeasurementInfo(sample, "INR"))
        }
        return result
    }

    override fun getSupportedTimePeriods(): Set<TimePeriod> {
        // No range shorter than three months is offered. The default below is one of these four
        // periods.
        return mutableSetOf(TimePeriod.THREE_MONTHS, TimePeriod.SIX_MONTHS, TimePeriod.ONE_YEAR, TimePeriod.ALL)
    }

    override fun disableTimestamp(): Boolean {
        return true
    }

    override fun getDefaultTimePeriod(): TimePeriod {
        return TimePeriod.THREE_MONTHS
    }
}
