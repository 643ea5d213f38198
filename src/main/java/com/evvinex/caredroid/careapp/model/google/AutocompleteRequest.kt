/*
 * Carries the parameters of an autocomplete query, built through Builder and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR handle the same five fields in the
 * same order: input, key, offset, infoSuggestion, types. Adding or reordering a field means
 * changing both together.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable

class AutocompleteRequest(val input: String, val key: String, val offset: Int, val infoSuggestion: InfoSuggestion?, val types: String?) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(input)
        parcel.writeString(key)
        parcel.writeInt(offset)
        parcel.writeParcelable(infoSuggestion, flags)
        parcel.writeString(types)
    }

    /**
     * The constructor is internal, so code outside the module gets a Builder through builder().
     * Unset fields default to empty strings, an offset of 0 and nulls.
     */
    class Builder internal constructor() {
        internal var input: String = ""
        internal var key: String = ""
        internal var offset: Int = 0
        internal var infoSuggestion: InfoSuggestion? = null
        internal var types: String? = null

        fun input(input: String): Builder {
            this.input = input
            return this
        }

        fun key(key: String): Builder {
            this.key = key
            return this
        }

        fun offset(offset: Int): Builder {
            this.offset = offset
            return this
        }

        fun infoSuggestion(infoSuggestion: InfoSuggestion?): Builder {
            this.infoSuggestion = infoSuggestion
            return this
        }

        fun types(types: String?): Builder {
            this.types = types
            return this
        }

        fun build(): AutocompleteRequest {
            return AutocompleteRequest(this.input, this.key, this.offset, this.infoSuggestion, this.types)
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<AutocompleteRequest> = object : Parcelable.Creator<AutocompleteRequest> {
            // Rebuilds the request through the Builder, reading fields in exactly the order
            // writeToParcel wrote them. infoSuggestion is loaded with this class's class loader.
            override fun createFromParcel(`in`: Parcel): AutocompleteRequest {
                return builder()
                    .input(`in`.readString())
                    .key(`in`.readString())
                    .offset(`in`.readInt())
                    .infoSuggestion(`in`.readParcelable<InfoSuggestion>(AutocompleteRequest::class.java.classLoader))
                    .types(`in`.readString())
                    .build()
            }

            // Used by Android when unparcelling arrays of requests.
            override fun newArray(size: Int): Array<AutocompleteRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
