/*
 * Parcelable record of what the medication toolbar shows: a title, an optional subtitle, a tab
 * type and a date. MedicationRootFragment caches one per tab and keeps the current one in its
 * saved instance state. A Builder wraps one mutable instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

/**
 * Every field is mutable, and the date defaults to the moment the object is constructed.
 */
data class MedicationRootInternalAction(var toolbarTitle: String = "",
                                        var subTitle: String? = null,
                                        var type: Int = 0,
                                        var scheduleTypeDateTime: DateTime? = DateTime.now()) : Parcelable {

    companion object {
        const val TYPE_MEDICATION = 0
        const val TYPE_SCHEDULE = 1

        fun builder(): Builder {
            return Builder()
        }

        @JvmField val CREATOR: Parcelable.Creator<MedicationRootInternalAction> = object : Parcelable.Creator<MedicationRootInternalAction> {

            override fun createFromParcel(`in`: Parcel): MedicationRootInternalAction {
                // Reads fields in the exact order writeToParcel writes them. The title must not be
                // null, since readString() is asserted with !!.
                return MedicationRootInternalAction(`in`.readString()!!,
                        `in`.readString(),
                        `in`.readInt(),
                        `in`.readSerializable() as DateTime?)
            }

            override fun newArray(size: Int): Array<MedicationRootInternalAction?> {
                return arrayOfNulls<MedicationRootInternalAction>(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(toolbarTitle)
        parcel.writeString(subTitle)
        parcel.writeInt(type)
        parcel.writeSerializable(scheduleTypeDateTime)
    }

    /**
     * Each setter mutates the wrapped instance, and build() returns that same object rather than a
     * copy.
     */
    class Builder(val medicationRootInternalAction: MedicationRootInternalAction = MedicationRootInternalAction()) {

        fun type(type: Int): Builder {
            medicationRootInternalAction.type = type
            return this
        }

        fun subTitle(subTitle: String?): Builder {
            medicationRootInternalAction.subTitle = subTitle
            return this
        }

        fun build(): MedicationRootInternalAction = medicationRootInternalAction
    }
}
