/*
 * Holds a product category from JSON, including analytics names, banner text and its products. It
 * is parceled as four strings, then a product count, then each Product's own parcel form.
 * createFromParcel reads everything back in the same order and rebuilds the list by calling
 * Product.CREATOR once for each counted entry.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("af_event_name") var afEventName: String,
    @SerializedName("analytics_name") var analyticsName: String,
    @SerializedName("banner_text") var bannerText: String,
    @SerializedName("name") var name: String,
    @SerializedName("products") var products: List<Product>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(afEventName)
        writeString(analyticsName)
        writeString(bannerText)
        writeString(name)
        // The count goes before the products so the reader knows how many Product records follow.
        writeInt(products.size)
        products.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Category> = Creator()
    }

    class Creator : Parcelable.Creator<Category> {

        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // The range (1..readInt()) is empty when the count is 0, so an empty list round-trips.
            // A count of 3 maps 1, 2 and 3 into three Products.
            Category(
                afEventName = readString()!!,
                analyticsName = readString()!!,
                bannerText = readString()!!,
                name = readString()!!,
                products = (1..readInt())
                        .map { Product.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Category>(size)
    }
}
