/*
 * Wraps a single experiment string so it can be passed through a Parcel. It is written with
 * writeString and read back with readString. The companion object also supplies the class's
 * canonical name and a key derived from it.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.Authorities

data class OnboardingParameters(
    val experiment: String
) : Parcelable {

    companion object {
        @JvmField
        val TAG: String = OnboardingParameters::class.java.canonicalName
        /**
         * The key comes from Authorities.createStateConst, using the class name as its base.
         */
        val PHARMACY_FLOW_PARAMETERS: String = Authorities.createStateConst(TAG, "pharmacyFlowParameters")

        @JvmField val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<OnboardingParameters> {
        override fun createFromParcel(parcel: Parcel): OnboardingParameters {
            // The !! throws if the parcel holds a null string, but writeToParcel only writes the
            // non-null experiment property.
            return OnboardingParameters(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OnboardingParameters?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(experiment)
    }
}
