/*
 * Turns the time since a given moment into a localized phrase that names only its largest nonzero
 * unit, such as 3 years or 6 hours. The span is split into fields from years down to seconds and
 * then normalized. The first positive field is kept and printed by a formatter that is built once
 * from string resources.
 */
package com.evvinex.caredroid.careapp.ui.common

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.ContextHolder
import com.walmart.caredroid.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.DurationFieldType
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Simple object used to create a human readable rough difference between two timestamps
 */
object PrettyTimestampDiffer {
    /**
     * This is read when the object is first used. The formatter below therefore takes its strings
     * from the resources present at that moment and does not reload them.
     */
    private val context: CareDroidApplication = ContextHolder.application

    /**
     * Gets the difference from now in the largest non-zero time unit, such as 3 years or 6 hours
     * @param previous The origin date time
     * @return string representation of the time difference e.g. 1 day
     */
    fun shortTimeStampFromNow(previous: DateTime): String {
        val from = previous.toDateTime(DateTimeZone.UTC)
        val now = DateTime.now().toDateTime(DateTimeZone.UTC)
        val duration = Duration(from, now)
        // Anchoring the period at from splits the span using real calendar month and year lengths.
        // Normalizing then carries overflow upward, so 90 minutes becomes 1 hour 30 minutes.
        val period = duration.toPeriodFrom(from).normalizedStandard(allPeriodTypes)
        with(period) {
            // The fields are checked from largest to smallest, so 1 day 5 hours gives 1 day and
            // the smaller fields are dropped.
            val prettyPeriod = when {
                years > 0 -> Period.years(years)
                months > 0 -> Period.months(months)
                weeks > 0 -> Period.weeks(weeks)
                days > 0 -> Period.days(days)
                hours > 0 -> Period.hours(hours)
                minutes > 0 -> Period.minutes(minutes)
                else /* seconds */ -> Period.seconds(seconds)
            }
            return prettyPeriod.toString(singlePeriodFormatter)
        }
    }

    private val allPeriodTypes: PeriodType =
        PeriodType.forFields(arrayOf(
                DurationFieldType.years(),
                DurationFieldType.months(),
                DurationFieldType.weeks(),
                DurationFieldType.days(),
                DurationFieldType.hours(),
                DurationFieldType.minutes(),
                DurationFieldType.seconds()
        ))

    /**
     * Each unit has a singular and a plural suffix, and Joda picks the singular only when the
     * value is 1. Because the period holds one field, only that field is printed, for example 1
     * plus the singular hour string.
     */
    private val singlePeriodFormatter: PeriodFormatter =
        PeriodFormatterBuilder()
                .appendYears().appendSuffix(" " + context.getString(R.string.time_unit_long_year), " " + context.getString(R.string.time_unit_long_years))
                .appendMonths().appendSuffix(" " + context.getString(R.string.time_unit_long_month), " " + context.getString(R.string.time_unit_long_months))
                .appendWeeks().appendSuffix(" " + context.getString(R.string.time_unit_long_week), " " + context.getString(R.string.time_unit_long_weeks))
                .appendDays().appendSuffix(" " + context.getString(R.string.time_unit_long_day), " " + context.getString(R.string.time_unit_long_days))
                .appendHours().appendSuffix(" " + context.getString(R.string.time_unit_long_hour), " " + context.getString(R.string.time_unit_long_hours))
                .appendMinutes().appendSuffix(" " + context.getString(R.string.time_unit_long_minute), " " + context.getString(R.string.time_unit_long_minutes))
                .appendSeconds().appendSuffix(" " + context.getString(R.string.time_unit_long_second), " " + context.getString(R.string.time_unit_long_seconds))
                .toFormatter()
}
