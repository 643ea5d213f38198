/*
 * Events raised by the tracker chart: a finished gesture with its visible millisecond range, a new
 * measurement type, a date-range change or radio-group use, and selecting the whole range.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.talmetec.amalia.core.ViewEvent

sealed class TrackerChartViewEvent : ViewEvent {

    class ChartGestureCompleted(val minMillis: Long, val maxMillis: Long) : TrackerChartViewEvent()

    class ChartMeasurementTypeChanged(val newMeasurementType: String) : TrackerChartViewEvent()

    class ChartDateRangeChanged(val minMillis: Long, val maxMillis: Long, label: String?)
        : TrackerChartViewEvent()

    class ChartDateRangeRadioGroupUsed(val analyticsFilter: String?) : TrackerChartViewEvent()

    object ChartAllSelected : TrackerChartViewEvent()
}
