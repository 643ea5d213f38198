/*
 * Carries a summary of one action on an item (count and per-user flags), decoded by Gson from JSON
 * and passed between Android components as a Parcelable. writeToParcel writes the id, then each
 * nullable field as a presence flag of 1 or 0, followed by its value only when the flag is 1.
 * Creator.createFromParcel reads that same sequence back in constructor order, so the two methods
 * must keep the same field order or every later field shifts. Booleans travel as ints.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

/**
 * Action summary model
 *
 * @property count the summary like count
 * @property canAct whether the current user can act (like) this item
 * @property canUndo whether the current user can undo an action (unlike) on this item
 * @property acted whether the current user has acted on this item
 */
data class ActionSummary(

        @SerializedName("id")
        val id: Long,

        @SerializedName("count")
        val count: Int?,

        @SerializedName("can_act")
        val canAct: Boolean?,

        @SerializedName("can_undo")
        val canUndo: Boolean?,

        @SerializedName("acted")
        var acted: Boolean?

) : Parcelable {

    object Persister : BasePersister(ActionSummary::class.java)

    companion object {
        const val ID_LIKE = 2L

        @JvmField
        val CREATOR: Parcelable.Creator<ActionSummary> = Creator()
    }

    class Creator : Parcelable.Creator<ActionSummary> {

        override fun createFromParcel(parcel: Parcel): ActionSummary {
            // Each ternary reads the flag before the value, so the sequence 1, 5 gives count 5,
            // while 0 gives null and reads nothing more. A boolean is restored as true for any
            // nonzero int.
            return ActionSummary(
                    parcel.readLong(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<ActionSummary?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // Zero declares that the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        if (count != null) {
            parcel.writeInt(1)
            parcel.writeInt(count)
        } else {
            parcel.writeInt(0)
        }
        if (canAct != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canAct) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (canUndo != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (canUndo) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (acted != null) {
            parcel.writeInt(1)
            // acted is a var, so Kotlin cannot smart-cast it after the null check and needs !!
            // here.
            parcel.writeInt(if (acted!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
