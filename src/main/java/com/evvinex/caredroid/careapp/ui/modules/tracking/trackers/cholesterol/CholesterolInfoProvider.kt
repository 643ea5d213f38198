/*
 * Supplies the chart and history rules for cholesterol, which holds several sub-types per sample.
 * Any sub-type query resolves to the full cholesterol type list, and averages are turned off.
 * Y-axis labels fall back to the "total" data type's format. Each history sample produces one info
 * row for every sub-type it contains.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cholesterol

import androidx.transition.getDataType
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils

import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider

/**
 * Mid-tier logic for cholesterol measurements information display.
 */
class CholesterolInfoProvider : TrackerInfoProvider, SampleTypes.Cholestrol {
    override fun getMeasurementConfig(tracker: Tracker, context: Context): MeasurementConfig? {
        // The tracker and context are not used, so every call builds the same config.
        return MeasurementConfig(listOf("cholesterol"), null, "cholesterol")
    }

    /**
     * Turns off the average for the cholesterol chart.
     */
    override fun shouldShowAverage(): Boolean {
        return false
    }

    /**
     * The argument is ignored, even when it is null, and the full cholesterol type array is always
     * returned.
     */
    override fun getSubMeasurementTypesOrDefault(measurementType: String?): Array<String> {
        return SampleTypes.Cholestrol.CHOLESTROL_TYPES
    }

    override fun disableTimestamp(): Boolean {
        return true
    }

    override fun getYAxisFormattedValue(tracker: Tracker, typeName: String?, value: Float): String {
        var formatted = super.getYAxisFormattedValue(tracker, typeName, value)

        // TextUtils.isEmpty treats both null and "" as empty, so either result from the base class
        // triggers the fallback.
        if (TextUtils.isEmpty(formatted)) {
            val total = tracker.mDataTypes["total"]
            // The fallback formats the value with the tracker's "total" data type. It throws
            // NullPointerException if the tracker has no "total" entry.
            formatted = total!!.getFormattedValue(value)
        }

        return formatted
    }

    override fun getMeasurementInfo(resources: Resources, sample: Sample): List<MeasurementInfo> {
        val result = ArrayList<MeasurementInfo>()

        // Rows follow the order of the type array. A sample that contains none of these types
        // gives an empty list.
        for (measurementType in SampleTypes.Cholestrol.CHOLESTROL_TYPES) {
            val measurement = sample.getMeasurement(measurementType)
            if (measurement != null) {
                val displayValue =
                    measurement.getDataType<DataType>().getFormattedValue(measurement.value)
                val measurementUnit = measurement.getDataType<DataType>().unit
                // The tip uses the measurement's own type. For example, unit "u" and type "total"
                // give "u (total)".
                val shortTip = "$measurementUnit (${measurement.type})"
                result.add(MeasurementInfo(displayValue, shortTip))
            }
        }

        return result
    }

    override fun getSupportedTimePeriods(): Set<TimePeriod> {
        // These are the same four ranges as the INR tracker, with three months as the default
        // below.
        return mutableSetOf(TimePeriod.THREE_MONTHS, TimePeriod.SIX_MONTHS, TimePeriod.ONE_YEAR, TimePeriod.ALL)
    }

    override fun getDefaultTimePeriod(): TimePeriod {
        return TimePeriod.THREE_MONTHS
    }
}
