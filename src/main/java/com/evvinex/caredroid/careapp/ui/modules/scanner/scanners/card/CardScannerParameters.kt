/*
 * Carries the settings for scanning one card and moves them through an Android Parcel. Callers
 * start from builder(cardLabel), chain setters on one shared instance and call build().
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, with
 * a 0/1 int marking whether the optional plan id follows.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card

import android.os.Parcel
import android.os.Parcelable

data class CardScannerParameters(

    var cardLabel: String = "",
    var scannerSide: ScannerSide = ScannerSide.BOTH_SIDES,
    var frontTitle: String = "",
    var backTitle: String = "",
    var noticeText: String = "",
    var insurancePlanLocalId: Long? = null,
    var requireInsuranceScan: Boolean = false,
    var requireInsuranceDetails: Boolean = true
) : Parcelable {

    enum class ScannerSide { FRONT_ONLY, BACK_ONLY, BOTH_SIDES }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later read onto the wrong value.
     */
    private constructor(parcel: Parcel) : this() {
        cardLabel = parcel.readString()!!
        // valueOf throws IllegalArgumentException when the string matches no ScannerSide constant.
        scannerSide = ScannerSide.valueOf(parcel.readString()!!)
        frontTitle = parcel.readString()!!
        backTitle = parcel.readString()!!
        noticeText = parcel.readString()!!
        // A leading int tells whether the local id follows
        insurancePlanLocalId = if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readLong()
        }
        requireInsuranceScan = parcel.readInt() != 0
        requireInsuranceDetails = parcel.readInt() != 0
    }

    /**
     * Each setter mutates the one wrapped instance and returns the builder, so passing an existing
     * object edits that object.
     */
    class Builder(@JvmField val parameters: CardScannerParameters = CardScannerParameters()) {
        fun frontTitle(frontTitle: String) = apply { parameters.frontTitle = frontTitle }

        fun backTitle(backTitle: String) = apply { parameters.backTitle = backTitle }

        fun scannerSide(scannerSide: ScannerSide) = apply { parameters.scannerSide = scannerSide }

        fun withInsurancePlanLocalId(insurancePlanLocalId: Long) = apply { parameters.insurancePlanLocalId = insurancePlanLocalId }

        fun requireInsuranceScan(requireInsuranceScan: Boolean) = apply { parameters.requireInsuranceScan = requireInsuranceScan }

        fun requireInsuranceDetails(requireInsuranceDetails: Boolean) = apply { parameters.requireInsuranceDetails = requireInsuranceDetails }

        /**
         * Returns the wrapped instance itself, so later setter calls on this builder still change
         * the result.
         */
        fun build() = parameters
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        with(parcel) {
            writeString(cardLabel)
            writeString(scannerSide.name)
            writeString(frontTitle)
            writeString(backTitle)
            writeString(noticeText)
            // For an id of 42 this writes 1 then 42L; for null it writes only 0, and the
            // constructor reads a long only after a non-zero flag.
            insurancePlanLocalId?.let {
                writeInt(1)
                writeLong(it)
            } ?: let {
                writeInt(0)
            }
            writeInt(if (requireInsuranceScan) 1 else 0)
            writeInt(if (requireInsuranceDetails) 1 else 0)
            // with returns its last expression, so Unit keeps the inferred return type matching
            // writeToParcel.
            Unit
        }

    override fun describeContents() = 0

    companion object {

        @JvmStatic
        fun builder(cardLabel: String): Builder {
            val builder = Builder()
            builder.parameters.cardLabel = cardLabel
            return builder
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CardScannerParameters> {
            override fun createFromParcel(parcel: Parcel) = CardScannerParameters(parcel)
            override fun newArray(size: Int): Array<CardScannerParameters?> = arrayOfNulls(size)
        }
    }
}
