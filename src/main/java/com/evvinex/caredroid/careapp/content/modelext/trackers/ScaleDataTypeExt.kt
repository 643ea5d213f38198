/*
 * Formats a scale measurement as a localized string from its value and its scale's maximum.
 */
@file:JvmName("ScaleDataTypeExt")

package com.evvinex.caredroid.careapp.content.modelext.trackers

import android.content.res.Resources

import androidx.transition.getDataType
import com.evvinex.caredroid.careapp.model.DataType

import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.model.trackers.ScaleDataType
import com.walmart.caredroid.R

fun format(resources: Resources, measurement: Measurement): String {
    val dataType = measurement.getDataType<DataType>()
    // Only a ScaleDataType carries the maximum the format needs, so any other data type throws
    // IllegalArgumentException.
    if (dataType is ScaleDataType) {
        return resources.getString(R.string.module_tracking_measurement_scale_format, measurement.value, dataType.max.toString())
    } else throw IllegalArgumentException("${measurement.type} is not a ScaleDataType")
}
