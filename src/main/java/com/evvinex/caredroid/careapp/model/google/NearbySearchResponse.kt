/*
 * Holds the results list of a nearby search reply, which Gson reads from "results". The list is
 * parcelled as a count followed by each result written in place.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class NearbySearchResponse : BaseGooglePlacesResponse, Parcelable {

    @SerializedName("results")
    val results: List<NearbySearchResult>

    /**
     * With no arguments, results starts as an empty list.
     */
    constructor() {
        this.results = emptyList()
    }

    constructor(results: List<NearbySearchResult>) {
        this.results = results
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(results.size)
        // Each result writes itself directly with flags 0 instead of going through
        // writeParcelable, so no class name is stored. createFromParcel must therefore read
        // entries with NearbySearchResult.CREATOR in the same order.
        for (geocodeResult in results) {
            geocodeResult.writeToParcel(parcel, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NearbySearchResponse> = object : Parcelable.Creator<NearbySearchResponse> {

            override fun createFromParcel(`in`: Parcel): NearbySearchResponse {
                var length = `in`.readInt()
                val results = ArrayList<NearbySearchResult>(length)
                // Reads exactly as many results as the count written first, so a count of 2 reads
                // two.
                while (length-- != 0) {
                    results.add(NearbySearchResult.CREATOR.createFromParcel(`in`))
                }
                return NearbySearchResponse(results)
            }

            override fun newArray(size: Int): Array<NearbySearchResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
