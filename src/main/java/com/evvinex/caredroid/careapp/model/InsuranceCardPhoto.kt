/*
 * Holds the front and back photo URLs of an insurance card, read from JSON and passed as a parcel.
 * Both URLs may be null, and the parcel keeps them null because no default is substituted on read.
 * Persister hands the class to BasePersister.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

public data class InsuranceCardPhoto(
        @SerializedName(FRONT_PHOTO_URL) public var frontPhotoUrl: String? = null,
        @SerializedName(BACK_PHOTO_URL) public var backPhotoUrl: String? = null
) : Parcelable {
    public companion object {
        public const val FRONT_PHOTO_URL: String = "front_photo_url"
        public const val BACK_PHOTO_URL: String = "back_photo_url"

        @JvmField
        val CREATOR = object : Parcelable.Creator<InsuranceCardPhoto> {
            override fun createFromParcel(`in`: Parcel): InsuranceCardPhoto {
                return InsuranceCardPhoto(`in`.readString(), `in`.readString())
            }

            override fun newArray(size: Int): kotlin.Array<InsuranceCardPhoto?> {
                return arrayOfNulls(size)
            }
        }
    }

    public override fun describeContents(): Int {
        return 0
    }

    /**
     * Front is written before back, and createFromParcel reads them by position in that order.
     */
    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frontPhotoUrl)
        parcel.writeString(backPhotoUrl)
    }

    public object Persister : BasePersister(InsuranceCardPhoto::class.java)
}
