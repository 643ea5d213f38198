/*
 * Carries a nearby search query, made of an API key, a keyword and an optional InfoSuggestion,
 * built through Builder and passed around as a Parcelable.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable

class NearbySearchRequest(val key: String, val keyword: String, val infoSuggestion: InfoSuggestion?) : Parcelable {

    /**
     * Unlike the other request builders, this one has a public constructor and public fields. key
     * and keyword default to empty strings and infoSuggestion to null.
     */
    class Builder {
        var key: String = ""
        var keyword: String = ""
        var infoSuggestion: InfoSuggestion? = null

        fun key(key: String): Builder {
            this.key = key
            return this
        }

        fun keyword(keyword: String): Builder {
            this.keyword = keyword
            return this
        }

        fun infoSuggestion(infoSuggestion: InfoSuggestion?): Builder {
            this.infoSuggestion = infoSuggestion
            return this
        }

        fun build(): NearbySearchRequest {
            return NearbySearchRequest(key, keyword, infoSuggestion)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here (key, keyword, then infoSuggestion) must stay in step with
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(keyword)
        parcel.writeParcelable(infoSuggestion, flags)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NearbySearchRequest> = object : Parcelable.Creator<NearbySearchRequest> {
            override fun createFromParcel(`in`: Parcel): NearbySearchRequest {
                // The parcelable's type is taken from the constructor parameter, and it is loaded
                // with this class's class loader. A null infoSuggestion reads back as null.
                return NearbySearchRequest(
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readParcelable(NearbySearchRequest::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<NearbySearchRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
