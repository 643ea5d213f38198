/*
 * Events for the print screen: either a concrete end date with a period, or a request that covers
 * all samples.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import com.talmetec.amalia.core.ViewEvent
import org.joda.time.LocalDate
import org.joda.time.Period

sealed class TrackingPrintViewEvent : ViewEvent {

    data class TimePeriodSelected(val end: LocalDate, val period: Period) : TrackingPrintViewEvent()

    object AllSelected : TrackingPrintViewEvent()

}
