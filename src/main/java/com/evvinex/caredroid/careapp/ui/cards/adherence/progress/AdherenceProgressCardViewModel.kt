/*
 * Holds what the adherence progress card shows: whether medications and adherence data points
 * exist, a pair of dates for the current week, dose counts so far, doses remaining, percent
 * remaining and whether to show a chevron.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver
import com.evvinex.caredroid.utils.PairCompat
import org.joda.time.LocalDate

data class AdherenceProgressCardViewModel(val medicationsAvailable: Boolean,
                                          val adherenceDataPointsAvailable: Boolean,
                                          val currentWeek: PairCompat<LocalDate, LocalDate>,
                                          val weekDosesUntilNowCount: AdherenceResolver.DoseCounts,
                                          val weekDosesRemaining: Int,
                                          val weekPercentRemaining: Float,
                                          val displayChevron: Boolean)
