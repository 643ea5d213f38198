/*
 * Groups the settings of several card scans into one Parcelable list that can also be iterated
 * directly. The builder appends entries in call order. writeToParcel stores a count and then each
 * entry in its own format, and the Parcel constructor reads the count and rebuilds that many
 * entries.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card

import android.os.Parcel
import android.os.Parcelable

data class CardScannersParameters(
    val cardScannerParametersList: MutableList<CardScannerParameters> = mutableListOf()
) : Iterable<CardScannerParameters>, Parcelable {

    class Builder(@JvmField val parameters: CardScannersParameters = CardScannersParameters()) {

        /**
         * Adds the instance itself, so later changes to it show up in the list.
         */
        fun with(cardScannerParameters: CardScannerParameters): Builder {
            parameters.cardScannerParametersList.add(cardScannerParameters)
            return this
        }

        fun build() = parameters
    }

    private constructor(parcel: Parcel) : this() {
        with(parcel) {
            // repeat runs readInt() times, so a count of 0 gives an empty list; each pass consumes
            // one entry's fields.
            repeat(readInt()) {
                cardScannerParametersList.add(
                    CardScannerParameters.CREATOR.createFromParcel(this)
                )
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(cardScannerParametersList.size)
        cardScannerParametersList.forEach {
            it.writeToParcel(this, 0)
        }
        Unit
    }

    override fun describeContents() = 0

    override fun iterator() = cardScannerParametersList.iterator()

    companion object {

        @JvmStatic
        fun builder() = Builder()

        @JvmField
        val CREATOR = object : Parcelable.Creator<CardScannersParameters> {
            override fun createFromParcel(parcel: Parcel) = CardScannersParameters(parcel)
            override fun newArray(size: Int): Array<CardScannersParameters?> = arrayOfNulls(size)
        }
    }
}
