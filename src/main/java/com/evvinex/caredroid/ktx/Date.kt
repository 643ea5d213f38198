package com.evvinex.caredroid.ktx

import com.evvinex.caredroid.utils.DateUtils
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Epoch: 1 January 1970
 */
val epochDate = LocalDate(1970, 1, 1)


/**
 * Returns a [DateTime] with the same year, month and day as this date, at the end
 * of that day.
 *
 * @return a DateTime at the same month, day and year as this date at end of this day
 */
fun LocalDate.toDateTimeAtEndOfDay() =
        DateUtils.getDateTimeAtEndOfDay(toDateTimeAtStartOfDay())

/**
 * Number of days after epoch (1 January 1970)
 *
 * @param this (local) date we want the epoch day for
 * @return int number of days after epoch for provided date
 */
fun LocalDate.toEpochDay() = Days.daysBetween(epochDate, this).days
