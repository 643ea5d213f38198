/*
 * Holds one reminder slot: its bucket, checked and enabled flags, medication names and initial
 * time, and parcels them field by field. serverTime formats the bucket's current localTime with
 * DateUtils.HH_mm. createFromParcel must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.utils.DateUtils

import org.joda.time.LocalTime

/***
 * Each reminder forms a set of associated medications for that time of day.
 */
data class GlobalReminder(
    var reminderBucket: ReminderBucket,
    var reminderChecked: Boolean = false,
    var enabled: Boolean = true,
    var associatedMedicationNames: List<String> = emptyList(),
    var initialRemindAt: String = reminderBucket.defaultTime
) : Parcelable {

    val serverTime: String get() = reminderBucket.localTime.toString(DateUtils.HH_mm)

    /**
     * This changes the bucket object itself, so every holder of the same ReminderBucket sees the
     * new time.
     */
    fun setLocalTime(value: LocalTime) {
        reminderBucket.localTime = value
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(reminderBucket, flags)
        // The Booleans travel as ints, and any non-zero value reads back as true.
        parcel.writeInt(if (reminderChecked) 1 else 0)
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeStringList(associatedMedicationNames)
        parcel.writeString(initialRemindAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GlobalReminder> {
        override fun createFromParcel(parcel: Parcel): GlobalReminder {
            return GlobalReminder(
                parcel.readParcelable(GlobalReminder::class.java.classLoader)!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.createStringArrayList()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GlobalReminder?> {
            return arrayOfNulls(size)
        }
    }
}
