package com.evvinex.caredroid.careapp.ui.activity

import android.os.Parcel
import android.os.Parcelable

/**
 * Simple parcelable value object holding the coordinates (x, y) of a click, delivered along with
 * a module request result.
 */
data class ModuleRequestEndClickData(val x: Float, val y: Float) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ModuleRequestEndClickData> {
        override fun createFromParcel(`in`: Parcel): ModuleRequestEndClickData {
            // Reads x and then y, the same order writeToParcel writes them.
            return ModuleRequestEndClickData(`in`.readFloat(), `in`.readFloat())
        }

        override fun newArray(size: Int): Array<ModuleRequestEndClickData?> {
            // Entries are null until the platform fills them.
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }
}
