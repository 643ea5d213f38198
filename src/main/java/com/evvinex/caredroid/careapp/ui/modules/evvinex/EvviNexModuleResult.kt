/*
 * Carries a person-selection result between modules as a Parcelable: the chosen person id plus
 * flags for a selected or an added person. selectPerson builds a result with the add flag left
 * false, and action holds a key constant built through Authorities.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex

import android.os.Parcel
import android.os.Parcelable
import androidx.transition.tagId
import com.evvinex.caredroid.Authorities

data class EvviNexModuleResult(val selectedPersonId: Long = 0, val isActionPersonSelected: Boolean = false,
                           val isActionPersonAdd: Boolean = false) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EvviNexModuleResult> = Creator()

        @JvmField
        val action: String = Authorities.createKeyConst(this.tagId, "EvviNexModuleResult")

        fun selectPerson(selectedPersonId: Long, isActionPersonSelected: Boolean): EvviNexModuleResult {
            return EvviNexModuleResult(selectedPersonId, isActionPersonSelected)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Booleans are written as the ints 1 or 0, and the field order here must match the reads in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(selectedPersonId)
        writeInt(if (isActionPersonSelected) 1 else 0)
        writeInt(if (isActionPersonAdd) 1 else 0)
    }

    class Creator : Parcelable.Creator<EvviNexModuleResult> {
        override fun createFromParcel(source: Parcel): EvviNexModuleResult {
            // Arguments are evaluated left to right, so the two readInt calls give the selected
            // flag and then the add flag, and any nonzero int reads as true.
            return EvviNexModuleResult(source.readLong(), source.readInt() != 0, source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<EvviNexModuleResult?> {
            return arrayOfNulls(size)
        }
    }
}
