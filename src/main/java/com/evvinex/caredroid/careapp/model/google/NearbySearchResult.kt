/*
 * Holds one place from a nearby-search response, filled by Gson from the place_id, name and
 * vicinity keys. It shows up as an AddressItem, with name as the primary text and vicinity as the
 * secondary text. As a Parcelable, it writes and reads the three strings in one fixed order.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model for NearbySearch API result
 */
class NearbySearchResult(
        @SerializedName("place_id")
        var id: String,
        @SerializedName("name")
        var name: String,
        @SerializedName("vicinity")
        var vicinity: String
) : Parcelable, AddressItem {

    override val placeId: String
        get() = id

    override val primaryText: String
        get() = name

    override val secondaryText: String
        get() = vicinity

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(vicinity)
    }

    companion object CREATOR : Parcelable.Creator<NearbySearchResult> {
        override fun createFromParcel(source: Parcel): NearbySearchResult {
            // The reads must follow the write order id, name, vicinity, or the fields come back
            // swapped.
            return NearbySearchResult(source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<NearbySearchResult?> {
            return arrayOfNulls(size)
        }
    }
}
