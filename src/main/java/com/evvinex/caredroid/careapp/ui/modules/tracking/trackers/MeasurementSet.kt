/*
 * Groups the chart Entry lists for one measurement; both lists start empty and are filled by
 * callers, and name may be null.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.github.mikephil.charting.data.Entry

/**
 * One graphed measurement: its display name, its sample entries and its target entries.
 */
class MeasurementSet(val name: String?) {
    val yValues: MutableList<Entry> = ArrayList()
    val yValuesTarget: MutableList<Entry> = ArrayList()
}
