/*
 * Holds a module name and two integer resource ids and makes them Parcelable, writing the three
 * fields in the same order that Creator reads them back.
 */
package com.evvinex.caredroid.careapp.ui.modules.more

import android.os.Parcel
import android.os.Parcelable

public data class MoreItem(@JvmField public val moduleName: String,
                           @JvmField public val titleRes: Int,
                           @JvmField public val iconRes: Int
                           ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(moduleName)
        dest.writeInt(titleRes)
        dest.writeInt(iconRes)
    }

    class Creator : Parcelable.Creator<MoreItem> {
        override fun createFromParcel(source: Parcel): MoreItem {
            // Reads in the same order that writeToParcel wrote; the !! throws if the string read
            // is null.
            return MoreItem(source.readString()!!,
                    source.readInt(),
                    source.readInt())
        }

        override fun newArray(size: Int): Array<MoreItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * unparcelling.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<MoreItem> = Creator()
    }
}
