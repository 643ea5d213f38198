/*
 * Holds the settings a flow page can change for its toolbar, bottom buttons, pager bar and header
 * banner, and moves them through a Parcel by hand. writeToParcel and Creator.createFromParcel must
 * handle the same fields in the same order, because the parcel stores only values and no field
 * names. Booleans travel as ints, 1 for true and 0 for false. A new field needs a matching write
 * and read at the same position in both methods.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.walmart.caredroid.R

/**
 * Combines all modifiable UI elements of a flow page, such as the toolbar
 * and the bottom buttons
 */
data class FlowPageUiConfig(
    @StringRes var toolbarText: Int = R.string.empty,
    var hideToolbar: Boolean = false,
    var lockRight: Boolean = false,
    var lockLeft: Boolean = false,
    var hideBottomButtons: Boolean = false,
    @StringRes var nextButtonResId: Int = R.string.next,
    var nextButtonText: String = "",
    var nextButtonVisible: Boolean = true,
    var nextButtonEnabled: Boolean = true,
    @StringRes var prevButtonResId: Int = R.string.previous,
    var prevButtonText: String = "",
    var prevButtonVisible: Boolean = true,
    var prevButtonEnabled: Boolean = true,
    var pagerBarVisible: Boolean = true,
    var overrideHeaderBannerVisibility: Boolean? = null,
    var toolbarBackVisible: Boolean = true,
    var toolbarActionButtonVisible: Boolean = false,
    @StringRes var toolbarActionButtonTextResId: Int = R.string.done
) : Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(toolbarText)
        writeInt(if (hideToolbar) 1 else 0)
        writeInt(if (lockRight) 1 else 0)
        writeInt(if (lockLeft) 1 else 0)
        writeInt(if (hideBottomButtons) 1 else 0)
        writeInt(nextButtonResId)
        writeString(nextButtonText)
        writeInt(if (nextButtonVisible) 1 else 0)
        writeInt(if (nextButtonEnabled) 1 else 0)
        writeInt(prevButtonResId)
        writeString(prevButtonText)
        writeInt(if (prevButtonVisible) 1 else 0)
        writeInt(if (prevButtonEnabled) 1 else 0)
        writeInt(if (pagerBarVisible) 1 else 0)
        // The nullable override is written as a presence flag and then the value: null writes just
        // 0, true writes 1 then 1, and false writes 1 then 0.
        overrideHeaderBannerVisibility?.let {
            writeInt(1)
            writeInt(if (it) 1 else 0)
        } ?: run {
            writeInt(0)
        }
        writeInt(if (toolbarBackVisible) 1 else 0)
        writeInt(if (toolbarActionButtonVisible) 1 else 0)
        writeInt(toolbarActionButtonTextResId)
    }

    class Creator : Parcelable.Creator<FlowPageUiConfig> {
        override fun createFromParcel(parcel: Parcel): FlowPageUiConfig = with(parcel) {
            // The arguments are positional and follow the constructor order, so each read must
            // line up with the matching write in writeToParcel.
            FlowPageUiConfig(
                readInt(),
                readInt() != 0,
                readInt() != 0,
                readInt() != 0,
                readInt() != 0,
                readInt(),
                readString()!!,
                readInt() != 0,
                readInt() != 0,
                readInt(),
                readString()!!,
                readInt() != 0,
                readInt() != 0,
                readInt() != 0,
                run {
                    // This reads the presence flag first and reads the value only when the flag is
                    // set, so the sequence 1, 0 rebuilds false and a lone 0 rebuilds null.
                    if (readInt() != 0) {
                        readInt() != 0
                    } else {
                        null
                    }
                },
                readInt() != 0,
                readInt() != 0,
                readInt()
            )
        }

        /**
         * This returns an array of the requested size filled with nulls, for the framework to fill
         * in.
         */
        override fun newArray(size: Int): Array<FlowPageUiConfig?> {
            return arrayOfNulls(size)
        }
    }
}
