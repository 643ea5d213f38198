/*
 * Holds a wallet card's label and drawable icon as a Parcelable value, so it can be passed in
 * Bundles.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WalletSelectorItem(@JvmField val cardLabel: String,
                              @JvmField @DrawableRes val iconRes: Int): Parcelable
