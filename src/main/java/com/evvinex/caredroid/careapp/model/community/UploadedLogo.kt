/*
 * Wraps a logo url that lacks a scheme and exposes it with https prepended. Parcelling writes and
 * reads the single url string, and Persister passes the class to BasePersister.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class UploadedLogo(@SerializedName("url") private val url: String) : Parcelable {

    /**
     * Returns the image url prefixed with the https scheme.
     */
    fun imageUrl(): String = "https:" + url

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.url)
    }

    class Creator : Parcelable.Creator<UploadedLogo> {
        /**
         * This reads back the one string that writeToParcel wrote.
         */
        override fun createFromParcel(`in`: Parcel): UploadedLogo {
            return UploadedLogo(`in`.readString())
        }

        override fun newArray(size: Int): Array<UploadedLogo?> {
            return arrayOfNulls(size)
        }
    }

    object Persister : BasePersister(UploadedLogo::class.java)

    companion object {
        @JvmField val CREATOR = Creator()
    }
}
