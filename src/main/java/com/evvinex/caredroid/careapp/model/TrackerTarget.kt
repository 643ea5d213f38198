/*
 * Gson-serializable target that pairs a type string with an optional float value and can be passed
 * between Android components as a Parcelable.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrackerTarget(
        @SerializedName(TYPE)
        var type: String,

        @SerializedName(VALUE)
        var value: Float? = null
) : Parcelable {

    companion object {

        @JvmField val CREATOR = object : Parcelable.Creator<TrackerTarget> {

            override fun createFromParcel(source: Parcel) = TrackerTarget(
                    type = source.readString()!!,
                    value = if (source.readInt() != 0) source.readFloat() else null
            )

            override fun newArray(size: Int): Array<TrackerTarget?> = arrayOfNulls(size)
        }

        const val TYPE = "type"
        const val VALUE = "value"

    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(type)
        // A present value is written as a 1 flag followed by the float, and null as a lone 0;
        // createFromParcel reads the flag first, so null comes back as null rather than 0.0f.
        value?.let {
            writeInt(1)
            writeFloat(it)
        } ?: writeInt(0)
    }

}
