/*
 * Credentials that can be passed between Android components as a Parcelable, with Gson keys taken
 * from the file-level constants. When not supplied, refreshToken is spid and cid joined by a pipe,
 * so spid "a" and cid "b" give "a|b". authToken is rawAuthToken percent-decoded through
 * Uri.decode, so "x%20y" becomes "x y".
 */
package com.evvinex.caredroid.careapp.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Walmart auth credentials.
 */
data class WalmartAuthCredentials(
        @SerializedName(SPID)
        val spid: String,
        @SerializedName(CID)
        val cid: String,
        // undecoded token; [authToken] holds its decoded form by default
        private val rawAuthToken: String,
        @SerializedName(REFRESH_TOKEN)
        val refreshToken: String = "$spid|$cid",
        @SerializedName(AUTH)
        val authToken: String = Uri.decode(rawAuthToken)
) : Parcelable {

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<WalmartAuthCredentials> {
            // Reads the five strings in the same order writeToParcel writes them. The two tokens
            // are passed explicitly, so their stored values are restored instead of being derived
            // again.
            override fun createFromParcel(source: Parcel) = WalmartAuthCredentials(
                    spid = source.readString()!!,
                    cid = source.readString()!!,
                    rawAuthToken = source.readString()!!,
                    refreshToken = source.readString()!!,
                    authToken = source.readString()!!
            )

            override fun newArray(size: Int): Array<WalmartAuthCredentials?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(spid)
        writeString(cid)
        writeString(rawAuthToken)
        writeString(refreshToken)
        writeString(authToken)
    }

}
