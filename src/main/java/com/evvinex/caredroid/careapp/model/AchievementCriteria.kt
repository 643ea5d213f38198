/*
 * Holds one achievement criterion that is read from JSON under the Gson key names and passed
 * between Android components as a Parcelable. Its type string decides whether it is shown as a
 * progress bar or a checkmark, and isSupported rejects any other type. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order. The nullable progress and
 * completed values each carry an int presence flag ahead of them.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class AchievementCriteria(
    @SerializedName(LABEL) var label: String? = "",
    @SerializedName(PROGRESS) var progress: Float? = null,
    @SerializedName(PROGRESS_LABEL) var progressLabel: String? = null,
    @SerializedName(AchievementCriteria.COMPLETED) var completed: Boolean? = null,
    @SerializedName(TYPE) var type: String = "",
    @SerializedName(ICON) var icon: String? = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = Creator()

        const val LABEL = "label"
        const val PROGRESS = "progress"
        const val PROGRESS_LABEL = "progress_label"
        const val COMPLETED = "completed"
        const val TYPE = "type"

        const val TYPE_PROGRESS_BAR = "progress_bar"
        const val TYPE_CHECKMARK = "checkmark"
        const val ICON = "icon"

        /**
         * Only these two types are supported, so the default empty type or any unknown string
         * makes isSupported return false.
         */
        val SUPPORTED_TYPES = arrayListOf(TYPE_PROGRESS_BAR, TYPE_CHECKMARK)
    }

    fun isSupported() = SUPPORTED_TYPES.contains(type)

    fun isTypeCheckmark() = type == TYPE_CHECKMARK
    fun isTypeProgressBar() = type == TYPE_PROGRESS_BAR

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        // Nullable values are preceded by a presence flag
        val progress = this.progress
        if (progress != null) {
            parcel.writeInt(1)
            parcel.writeFloat(progress)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(progressLabel)
        val completed = this.completed
        if (completed != null) {
            parcel.writeInt(1)
            // The completed value takes two ints, the flag and then the value: null writes [0],
            // false writes [1, 0] and true writes [1, 1].
            parcel.writeInt(if (completed) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        parcel.writeString(icon)
    }

    class Creator : Parcelable.Creator<AchievementCriteria> {
        /**
         * Reads follow the exact write order. Type is asserted non-null because writeToParcel
         * always writes the non-null type property.
         */
        override fun createFromParcel(parcel: Parcel) =
            AchievementCriteria(
                label = parcel.readString(),
                progress = if (parcel.readInt() != 0) parcel.readFloat() else null,
                progressLabel = parcel.readString(),
                completed = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                type = parcel.readString()!!,
                icon = parcel.readString()
            )

        override fun newArray(size: Int): Array<AchievementCriteria?> {
            return arrayOfNulls(size)
        }
    }

    object Persister : BasePersister(AchievementCriteria::class.java)
}
