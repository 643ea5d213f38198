/*
 * A model with no fields whose parcel form is a single marker int. The Creator builds a new
 * instance when it reads a non-zero marker and returns null when it reads zero.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.BasePersister

class BelovedLinks : BaseModel(), Parcelable {

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This marker 1 is what makes createFromParcel return an instance rather than null.
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<BelovedLinks> {
        override fun createFromParcel(parcel: Parcel): BelovedLinks? = if (parcel.readInt() != 0) BelovedLinks() else null
        override fun newArray(size: Int): Array<BelovedLinks?> = arrayOfNulls(size)
    }

    object Persister : BasePersister(BelovedLinks::class.java)
}
