/*
 * Describes one reason behind a recommendation: what it is based on, plus an optional value. Gson
 * maps them from "based_on" and "value". The object parcels as two strings, basedOn first, and its
 * Creator reads them back in that order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class RecommendedTrackerReason(
    @SerializedName(BASED_ON)
    var basedOn: String,
    @SerializedName(VALUE)
    var value: String?,
) : Parcelable {

    /**
     * Only groups the string constants that basedOn is compared against; the annotation itself
     * declares no members.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class BasedOn {
        companion object {
            const val POPULAR = "popular"
            const val TRACKER = "tracker"
            const val MEDICATION = "medication"
            const val CONDITION = "condition"
        }
    }

    /**
     * True only for an exact match with "popular"; other strings, including those differing in
     * case, give false.
     */
    val isPopular: Boolean
        get() = basedOn == BasedOn.POPULAR

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is RecommendedTrackerReason) return false
        val that = o
        // A mismatch in basedOn returns false; otherwise the result rests on value, where two
        // nulls count as equal.
        return if (if (basedOn != null) !basedOn.equals(that.basedOn) else that.basedOn != null) {
            false
        } else if (value != null) {
            value.equals(that.value)
        } else that.value == null
    }

    override fun hashCode(): Int {
        var result: Int = basedOn.hashCode()
        // Kotlin's hashCode on a nullable value returns 0 for null, so a reason with no value
        // still hashes.
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecommendedTrackerReason(" +
                "basedOn=" + basedOn + ", value=" + value + ")"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(basedOn)
        dest.writeString(value)
    }

    companion object {
        const val BASED_ON = "based_on"
        const val VALUE = "value"

        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<RecommendedTrackerReason> {
        override fun createFromParcel(source: Parcel): RecommendedTrackerReason {
            // The !! throws NullPointerException if the parcel holds a null first string; value
            // may stay null.
            return RecommendedTrackerReason(source.readString()!!, source.readString())
        }

        override fun newArray(size: Int): Array<RecommendedTrackerReason?> {
            return arrayOfNulls(size)
        }
    }
}
