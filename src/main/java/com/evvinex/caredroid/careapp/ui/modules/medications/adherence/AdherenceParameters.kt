/*
 * Carries one Joda DateTime between Android components as a Parcelable. The Creator reads back the
 * same single Serializable that writeToParcel writes, so both sides must keep the same field
 * order.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import android.os.Parcel
import android.os.Parcelable

import org.joda.time.DateTime

data class AdherenceParameters(val scheduleTypeDateTime: DateTime) : Parcelable {

    /**
     * Falls back to the current instant when no time is given.
     */
    constructor() : this(DateTime.now())

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AdherenceParameters> = Creator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(scheduleTypeDateTime)
    }

    class Creator : Parcelable.Creator<AdherenceParameters> {

        override fun createFromParcel(parcel: Parcel): AdherenceParameters = AdherenceParameters(parcel.readSerializable() as DateTime)

        override fun newArray(length: Int): Array<AdherenceParameters?> = Array<AdherenceParameters?>(length) { null }
    }
}
