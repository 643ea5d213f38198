/*
 * Holds a geocoding query as an API key and a single address string. Builder assembles that string
 * from separate address parts, and the request is parcelled as those two strings.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable

class GeocodeRequest(var key: String, var address: String) : Parcelable {

    /**
     * Builder used to create a GeocodeRequest object
     */
    class Builder internal constructor() {

        /**
         * Every part defaults to an empty string, and each setter also turns null into an empty
         * string.
         */
        private var key = ""
        private var addressLine1 = ""
        private var city = ""
        private var state = ""
        private var zipcode = ""
        private var address = ""

        fun key(value: String?): Builder {
            key = value ?: ""
            return this
        }

        fun addressLine1(value: String?): Builder {
            addressLine1 = value ?: ""
            return this
        }

        fun city(value: String?): Builder {
            city = value ?: ""
            return this
        }

        fun state(value: String?): Builder {
            state = value ?: ""
            return this
        }

        fun zipcode(value: String?): Builder {
            zipcode = value ?: ""
            return this
        }

        fun build(): GeocodeRequest {
            // Parts are joined with single spaces in a fixed order and empty ones are kept. So "1
            // Main St", "Springfield", no state and "12345" give "1 Main St Springfield  12345"
            // with a double space, and an all-empty builder gives three spaces.
            address = listOf(addressLine1, city, state, zipcode).joinToString(separator = " ")
            return GeocodeRequest(this.key, this.address)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(address)
    }

    companion object {

        /*
         * Retrieves an Builder object instance
         */
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<GeocodeRequest> = object : Parcelable.Creator<GeocodeRequest> {
            override fun createFromParcel(`in`: Parcel): GeocodeRequest {
                // Reads key before address, matching writeToParcel.
                return GeocodeRequest(`in`.readString(), `in`.readString())
            }

            override fun newArray(size: Int): Array<GeocodeRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
