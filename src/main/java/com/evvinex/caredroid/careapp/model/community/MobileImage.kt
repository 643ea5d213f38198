/*
 * Wraps a single image url from JSON and carries it through a Parcel as one string.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MobileImage(@SerializedName("url") private val url: String) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MobileImage> = object : Parcelable.Creator<MobileImage> {

            // Reads back the one string that writeToParcel wrote; the !! holds because url is
            // non-null.
            override fun createFromParcel(source: Parcel?): MobileImage = MobileImage(source!!.readString()!!)

            override fun newArray(size: Int): Array<out MobileImage?> = arrayOfNulls(size)
        }
    }

    fun getImageUrl(): String = "https:$url"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeString(url) }

}
