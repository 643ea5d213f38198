package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.github.mikephil.charting.data.DataSet

/**
 * The chart data sets built from a graph info, ready to be drawn.
 */
class PreparedGraphInfo(val series: List<DataSet<*>>) {

    /** Whether any data set has an entry to draw. */
    val hasEnoughEntries: Boolean
        get() = series.any { it.entryCount != 0 }
}
