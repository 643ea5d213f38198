/*
 * Describes a time-of-day reminder slot with a default time string, a label and a mutable current
 * time parsed from that default. Four subclasses fix the defaults for morning, afternoon, evening
 * and bedtime. Parcelling writes the two strings first and then the LocalTime as a Serializable.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.utils.DateUtils

import org.joda.time.LocalTime

open class ReminderBucket(
    val defaultTime: String,
    val label: String,
    var localTime: LocalTime = LocalTime.parse(defaultTime, DateUtils.HH_mm)
) : Parcelable {

    class MorningReminder : ReminderBucket("08:00", "morning")

    class AfternoonReminder : ReminderBucket("12:00", "afternoon")

    class EveningReminder : ReminderBucket("17:00", "evening")

    class BedtimeReminder : ReminderBucket("20:00", "bedtime")

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultTime)
        parcel.writeString(label)
        parcel.writeSerializable(localTime)
    }

    companion object CREATOR : Parcelable.Creator<ReminderBucket> {
        /**
         * These are the four subclass labels, in the same order as their defaults from 08:00 to
         * 20:00.
         */
        @JvmField
        val labels = listOf(
            "morning",
            "afternoon",
            "evening",
            "bedtime"
        )

        /**
         * Unparcelling always builds the base class, so a MorningReminder comes back as a plain
         * ReminderBucket with the same fields.
         */
        override fun createFromParcel(parcel: Parcel): ReminderBucket {
            return ReminderBucket(
                parcel.readString()!!, parcel.readString()!!, parcel.readSerializable() as LocalTime
            )
        }

        override fun newArray(size: Int): Array<ReminderBucket?> {
            return arrayOfNulls(size)
        }
    }
}
