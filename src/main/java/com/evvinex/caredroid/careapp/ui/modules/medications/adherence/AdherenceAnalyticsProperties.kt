package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import org.joda.time.LocalDate

/**
 * One adherence edit, as it is reported to analytics: what was done ("Taken", "Untaken",
 * "Skipped"), to which medication, on which day, and whether the dose was taken as directed.
 */
data class AdherenceAnalyticsProperties(
    val date: LocalDate,
    val action: String,
    val medicationName: String?,
    val asDirected: Boolean
)
