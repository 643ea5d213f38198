package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.google.gson.annotations.SerializedName

/**
 * This model corresponds to the json version [VERSION_1].
 *
 * @see [IS_CAREFUL_ACTIVE], whether Careful is active.
 * @see [URL], the optional url to redirect the user to.
 * @see [DEBUG_IS_CAREFUL_ACTIVE], the debug override of [IS_CAREFUL_ACTIVE].
 */
data class UserTransitionStatus(
        @SerializedName(IS_CAREFUL_ACTIVE)
        val isCarefulActive: Boolean = true,

        @SerializedName(URL)
        val url: String? = null,

        @SerializedName(DEBUG_IS_CAREFUL_ACTIVE)
        var debugIsCarefulActive: Boolean = true
) : BaseModel(), Parcelable {

    /**
     * VERSION and VALID_ANDROID_SCHEMES are keys with no matching field here.
     */
    companion object {
        const val VERSION = "version"
        const val VALID_ANDROID_SCHEMES = "valid_android_schemes"
        const val IS_CAREFUL_ACTIVE = "is_careful_active"
        const val URL = "url"
        const val DEBUG_IS_CAREFUL_ACTIVE = "debug_is_careful_active"

        /** Version 1 is our first version. */
        const val VERSION_1 = 1

        /**
         * Reads fields in the order writeToParcel writes them; url may be null.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserTransitionStatus> {

            override fun createFromParcel(source: Parcel) = UserTransitionStatus(
                    isCarefulActive = source.readInt() != 0,
                    url = source.readString(),
                    debugIsCarefulActive = source.readInt() != 0
            )

            override fun newArray(size: Int): Array<UserTransitionStatus?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Field order must match createFromParcel; booleans go as 1 or 0 and read back as any nonzero
     * being true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(if (isCarefulActive) 1 else 0)
        writeString(url)
        writeInt(if (debugIsCarefulActive) 1 else 0)
    }
}
