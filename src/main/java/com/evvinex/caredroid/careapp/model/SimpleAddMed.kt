/*
 * A light medication draft: a name and four time-of-day reminder flags, with an id taken from the
 * clock when no id is given. It parcels the id, the name and each flag as a 0 or 1 int, and its
 * Creator reads them back in that order. SAVED_STATE_KEY supplies a key string for saving this
 * state. createRealMed builds a Medication from the name only.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

data class SimpleAddMed(
    val id: Long = System.currentTimeMillis(),
    var name : String = "",
    var morningReminder : Boolean = false,
    var afternoonReminder : Boolean = false,
    var eveningReminder : Boolean = false,
    var nightReminder : Boolean = false
): Parcelable {

    fun getReminderCount(): Int{
        // Counts the flags that are true; for example, morning and night set gives 2.
        return arrayOf(morningReminder, afternoonReminder, eveningReminder, nightReminder).count { it }
    }

    fun createRealMed(person: Person): Medication {
        // Only the name is passed, so none of the reminder flags reach the created Medication.
        return Medication.createSimpleMedication(person, name)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the named reads in Creator.createFromParcel, since the parcel
        // holds no field names.
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(if (morningReminder) 1 else 0)
        dest.writeInt(if (afternoonReminder) 1 else 0)
        dest.writeInt(if (eveningReminder) 1 else 0)
        dest.writeInt(if (nightReminder) 1 else 0)
    }

    class Creator : Parcelable.Creator<SimpleAddMed> {
        override fun createFromParcel(source: Parcel): SimpleAddMed {
            return SimpleAddMed(
                id = source.readLong(),
                name = source.readString()!!,
                morningReminder = source.readInt() != 0,
                afternoonReminder = source.readInt() != 0,
                eveningReminder = source.readInt() != 0,
                nightReminder = source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SimpleAddMed?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = Creator()
        const val SAVED_STATE_KEY = "simple_add_meds_bundle"
    }
}
