/*
 * Holds one bottom-sheet action (an id, string and drawable resource ids, and a checkmark flag)
 * and makes it Parcelable by hand.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class BottomSheetAction(
  val actionId: Int,
  @StringRes val text: Int,
  @DrawableRes val icon: Int,
  val showCheckmark: Boolean
) : Parcelable {

  override fun describeContents(): Int = 0

  /**
   * Fields are written in constructor order, and createFromParcel reads them back in that same
   * order; the Boolean is written as 1 or 0, and any nonzero int reads back as true.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(actionId)
    dest.writeInt(text)
    dest.writeInt(icon)
    dest.writeInt(if (showCheckmark) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BottomSheetAction> = object : Parcelable.Creator<BottomSheetAction> {
      override fun createFromParcel(source: Parcel): BottomSheetAction = BottomSheetAction(
          source.readInt(),
          source.readInt(),
          source.readInt(),
          source.readInt() != 0
      )

      override fun newArray(size: Int): Array<BottomSheetAction?> = arrayOfNulls(size)
    }
  }
}
