package com.evvinex.caredroid.careapp.ui.common

import android.content.Context
import android.os.CountDownTimer
import com.walmart.caredroid.R
import org.joda.time.DurationFieldType
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Simple Subclass of '[CountDownTimer]'.
 * It handles nice time display in 'x hours y minutes z seconds' format in a readable way
 */
abstract class PrettyCountdownTimer(private val appContext: Context, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val period = Period(millisUntilFinished)
        val formatter = PeriodFormatterBuilder()
                .appendHours().appendSuffix(appContext.getString(R.string.time_unit_short_hour) + " ")
                .appendMinutes().appendSuffix(appContext.getString(R.string.time_unit_short_minute) + " ")
                .appendSeconds().appendSuffix(appContext.getString(R.string.time_unit_short_second))
                .toFormatter()
        // Only hours, minutes, seconds and millis are allowed, so days fold into hours and millis
        // are not printed, e.g. 90061000 ms gives 25 hours 1 minute 1 second.
        val remainingTime = period.normalizedStandard(periodType).toString(formatter)
        onTick(millisUntilFinished, remainingTime)
    }

    /**
     * Called on every tick with the formatted remaining time.
     */
    abstract fun onTick(millisUntilFinished: Long, nicelyFormattedTime: String)
}

/**
 * Gets PeriodType.standard() - but only the four main parts; hours, minutes, seconds, millis
 */
private val periodType: PeriodType = PeriodType.forFields(arrayOf(DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds(), DurationFieldType.millis()))
