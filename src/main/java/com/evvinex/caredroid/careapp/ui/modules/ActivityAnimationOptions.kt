package com.evvinex.caredroid.careapp.ui.modules

import android.os.Parcel
import android.os.Parcelable

/**
 * Options for animations that will be associated with the opening or closing
 * of a particular app module.
 *
 * @param enterAnimResId  An animation resource for when the app is entered.
 * @param exitAnimResId   An animation resource for when the app is exited.
 * @param clipRevealResId An animation resource of a clipReveal animation.
 * @param clipReveal      If the clipRevealResId should be used.
 */
data class ActivityAnimationOptions(
    val enterAnimResId: Int = 0,
    val exitAnimResId: Int = 0,
    val clipRevealResId: Int = 0,
    val clipReveal: Boolean = false
) : Parcelable {

    /**
     * Fields are written in declaration order and the boolean as 1 or 0; createFromParcel reads
     * them back in that same order, so reordering either side swaps values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(enterAnimResId)
        writeInt(exitAnimResId)
        writeInt(clipRevealResId)
        writeInt(if (clipReveal) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityAnimationOptions> {
            // Any nonzero int reads back as true, mirroring the 1/0 written for clipReveal.
            override fun createFromParcel(source: Parcel) = ActivityAnimationOptions(
                source.readInt(), source.readInt(), source.readInt(), source.readInt() != 0
            )

            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            override fun newArray(size: Int) = arrayOfNulls<ActivityAnimationOptions>(size)
        }

        /**
         * Creates an instance of [ActivityAnimationOptions] with specified enter  and exit animation resources.
         *
         * @param enterAnimResId An animation resource for when the app is entered.
         * @param exitAnimResId  An animation resource for when the app is exited.
         */
        @JvmStatic
        fun create(enterAnimResId: Int, exitAnimResId: Int): ActivityAnimationOptions = ActivityAnimationOptions(enterAnimResId, exitAnimResId)
    }
}
