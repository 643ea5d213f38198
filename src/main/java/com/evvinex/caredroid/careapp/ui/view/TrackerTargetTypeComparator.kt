/*
 * Sorts tracker targets by where their type appears in measurementConfig.measurementTypes. Every
 * item must be a TrackerTarget, or the casts throw ClassCastException.
 */
package com.evvinex.caredroid.careapp.ui.view

import com.evvinex.caredroid.careapp.model.TrackerTarget
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import java.util.Comparator

/**
 * Tracker target comparator providing sort based on type order of the measurement type.
 */
class TrackerTargetTypeComparator<T : Any>(private val measurementConfig: MeasurementConfig)
    : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val firstIndex = measurementConfig.measurementTypes.indexOf((first as TrackerTarget).type)
        val secondIndex = measurementConfig.measurementTypes.indexOf((second as TrackerTarget).type)
        // A type missing from the list gets index -1 and sorts before every listed type.
        return compareValues(firstIndex, secondIndex)
    }
}
