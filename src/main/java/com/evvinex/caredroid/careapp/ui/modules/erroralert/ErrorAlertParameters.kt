/*
 * Carries the error alert module's input, an optional ErrorAlert and a sign-out flag, across
 * Parcel boundaries. writeToParcel and CREATOR must stay in step, writing and reading the alert
 * first and the flag second.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.ErrorAlert

/**
 * Represents the error alert module parameters.
 */
data class ErrorAlertParameters(var errorAlert: ErrorAlert?, val signOutAsked: Boolean) : Parcelable {

    constructor() : this(null, false)
    // region Parcel
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(errorAlert, flags)
        // The flag is stored as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if (signOutAsked) 1 else 0)
    }

    companion object {
        /**
         * The default parameter key associated to this data.
         */
        @JvmField
        val KEY: String = ErrorAlertParameters::class.java.simpleName

        /**
         * The Parcelable creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorAlertParameters> = object : Parcelable.Creator<ErrorAlertParameters> {
            override fun createFromParcel(`in`: Parcel): ErrorAlertParameters {
                // Fields are read in write order; the class loader is needed to find the
                // ErrorAlert class, and an alert written as null reads back as null.
                return ErrorAlertParameters(
                        `in`.readParcelable<ErrorAlert>(ErrorAlertParameters::class.java.classLoader),
                        `in`.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ErrorAlertParameters?> {
                return arrayOfNulls(size)
            }

        }
    }
    // endregion
}
