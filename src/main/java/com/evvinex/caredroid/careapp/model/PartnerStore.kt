/*
 * Holds a partner store record whose fields, coordinates included, are all strings. Gson names
 * match the property names, and Parcelize makes it Parcelable.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PartnerStore(
        @SerializedName("id") var id: String,
        @SerializedName("name") var name: String,
        @SerializedName("address") var address: String,
        @SerializedName("latitude") var latitude: String,
        @SerializedName("longitude") var longitude: String,
        @SerializedName("branch") var branch: String) : Parcelable
