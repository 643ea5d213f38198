/*
 * Holds the results list of a geocoding reply, which Gson reads from "results". The list is
 * parcelled as a count followed by each InfoSuggestion.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GeocodeResponse(results: List<InfoSuggestion>) : BaseGooglePlacesResponse(), Parcelable {

    @SerializedName("results")
    var results: List<InfoSuggestion> = results

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only results is written. The count comes first so createFromParcel knows how many entries to
     * read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(results.size)
        for (result in results) {
            parcel.writeParcelable(result, flags)
        }
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<GeocodeResponse> = object : Parcelable.Creator<GeocodeResponse> {
            override fun createFromParcel(`in`: Parcel): GeocodeResponse {
                var length = `in`.readInt()
                val results = ArrayList<InfoSuggestion>(length)
                // The post-decrement runs the body once per written entry: a count of 3 reads
                // three items, and a count of 0 reads none.
                while (length-- != 0) {
                    results.add(`in`.readParcelable<InfoSuggestion>(GeocodeResponse::class.java.classLoader))
                }
                return GeocodeResponse(results)
            }

            override fun newArray(size: Int): Array<GeocodeResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
