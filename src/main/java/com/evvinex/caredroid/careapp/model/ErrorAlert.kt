/*
 * Describes an error message with an icon, a heading, body text and one button. It is read from
 * JSON under the snake_case keys in its companion and passed between Android components as a
 * parcel. writeToParcel and createFromParcel move the five strings in the same fixed order, so
 * adding or reordering a property means changing both. Persister hands the class to BasePersister.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class ErrorAlert(
    @SerializedName(ICON_URL) val iconUrl: String = "",
    @SerializedName(HEADER) val header: String = "",
    @SerializedName(BODY) val body: String = "",
    @SerializedName(BUTTON_URL) val buttonUrl: String = "",
    @SerializedName(BUTTON_LABEL) val buttonLabel: String = ""
) : BaseModel(), Parcelable {
    object Persister : BasePersister(ErrorAlert::class.java)

    public companion object {
        public const val ICON_URL: String = "icon_url"
        public const val HEADER: String = "header"
        public const val BODY: String = "body"
        public const val BUTTON_URL: String = "button_url"
        public const val BUTTON_LABEL: String = "button_label"

        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorAlert> {
            // Strings are read in constructor order, and a null read becomes an empty string,
            // which matches the property defaults.
            public override fun createFromParcel(`in`: Parcel): ErrorAlert {
                return ErrorAlert(
                    `in`.readString() ?: "",
                    `in`.readString() ?: "",
                    `in`.readString() ?: "",
                    `in`.readString() ?: "",
                    `in`.readString() ?: ""
                )
            }

            public override fun newArray(size: Int): kotlin.Array<ErrorAlert?> {
                return arrayOfNulls(size)
            }
        }
    }

    public override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match the reads in createFromParcel.
     */
    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(iconUrl)
            writeString(header)
            writeString(body)
            writeString(buttonUrl)
            writeString(buttonLabel)
        }
    }
}
