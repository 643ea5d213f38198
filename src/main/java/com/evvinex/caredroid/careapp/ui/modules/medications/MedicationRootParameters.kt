/*
 * Immutable Parcelable request naming the tab MedicationRootFragment opens, plus a date. By
 * default it is type 0 with the current time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class MedicationRootParameters(val type: Int = 0, val scheduleTypeDateTime: DateTime = DateTime.now()) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeSerializable(scheduleTypeDateTime)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MedicationRootParameters> = object : Parcelable.Creator<MedicationRootParameters> {

            override fun createFromParcel(`in`: Parcel): MedicationRootParameters {
                // Reads the int, then the serialized DateTime, mirroring writeToParcel. A null
                // date would fail the non-null cast.
                return MedicationRootParameters(`in`.readInt(), `in`.readSerializable() as DateTime)
            }

            override fun newArray(size: Int): Array<MedicationRootParameters?> {
                return arrayOfNulls<MedicationRootParameters>(size)
            }
        }
    }
}
