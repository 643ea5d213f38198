/*
 * Sorts a tracker reminder into the Ready, Earlier or Upcoming time bucket by comparing its
 * timestamp with the current time in UTC. Its id joins the timestamp and the tracker type.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.utils.DateUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Time bucket of a tracker reminder card
 */
data class TrackerRemindersBucket(val trackerType: String, val remindAt: String, val timestamp: String) : TimeBucket {
    override fun getId(): String = timestamp + "_" + trackerType
    override fun getStamp(): String = timestamp

    override fun getType(): TimeBucketType =
        with(DateUtils.getDateTimeFromTimestamp(timestamp).toDateTime(DateTimeZone.UTC)) {
            val now = DateTime.now().toDateTime(DateTimeZone.UTC)
            when {
                // Ready needs the same UTC date and hour, with the current minute no more than the
                // reminder's minute plus 30. For a 14:10 reminder, 14:40 gives Ready and 14:41
                // gives Earlier.
                now.hourOfDay().roundFloorCopy() == hourOfDay().roundFloorCopy() && now.minuteOfHour().get() <= minuteOfHour().get() + 30 -> TimeBucketType.Ready
                isBefore(now) -> TimeBucketType.Earlier
                else -> TimeBucketType.Upcoming
            }
        }

    override fun isUpcomingBucketHasRemainingAction(): Boolean {
        return type == TimeBucketType.Upcoming
    }
}
