/*
 * Product is a product model that Gson fills from JSON through the SerializedName keys, and that
 * Android components can pass to each other as a Parcelable. A Product holds five strings and a
 * Pages. A Pages holds a Marketing and a Summary, and a Marketing may hold a list of Content
 * items. Each writeToParcel writes its fields in a fixed order and writes nested objects inline,
 * with no type or null marker. The matching CREATOR.createFromParcel must read the same fields in
 * exactly that order, so any field added, removed or reordered has to change on both sides at
 * once.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Top-level parcelable product. Every field is non-null, including pages, which is always written
 * and read as a nested object.
 */
data class Product(
    @SerializedName("analytics_name") var analyticsName: String,
    @SerializedName("ciurl_name") var ciurlName: String,
    @SerializedName("image_url") var imageUrl: String,
    @SerializedName("name") var name: String,
    @SerializedName("sku") var sku: String,
    @SerializedName("pages") var pages: Pages
) : Parcelable {
    /**
     * Returns 0 because none of the fields in this tree is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the five strings in declaration order and then the whole Pages tree. The flags
     * argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(analyticsName)
        parcel.writeString(ciurlName)
        parcel.writeString(imageUrl)
        parcel.writeString(name)
        parcel.writeString(sku)
        // Pages is written inline rather than with writeParcelable, so no class name goes into the
        // parcel. The reader therefore calls Pages.createFromParcel directly at this point.
        pages.writeToParcel(parcel, 0)
    }
    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
     * contract requires.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(source: Parcel): Product {
            // The !! calls throw NullPointerException if readString returns null. These fields are
            // non-null, so that only happens when the reads fall out of step with the write order.
            val analyticsName = source.readString()!!
            val ciurlName = source.readString()!!
            val imageUrl = source.readString()!!
            val name = source.readString()!!
            val sku = source.readString()!!
            val pages = Pages.createFromParcel(source)
            return Product(analyticsName, ciurlName, imageUrl, name, sku, pages)
        }

        /**
         * Only allocates an array of nulls, as Parcelable.Creator requires. It reads nothing from
         * any parcel.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Wrapper with no fields of its own. Its parcel form is just the Marketing bytes followed by
     * the Summary bytes.
     */
    data class Pages(
        @SerializedName("marketing") var marketing: Marketing,
        @SerializedName("summary") var summary: Summary
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Marketing is written first, so createFromParcel must read Marketing before Summary.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            marketing.writeToParcel(parcel, 0)
            summary.writeToParcel(parcel, 0)
        }


        companion object CREATOR : Parcelable.Creator<Pages> {
            override fun createFromParcel(source: Parcel): Pages {
                val marketing = Marketing.createFromParcel(source)
                val summary = Summary.createFromParcel(source)
                return Pages(marketing, summary)
            }

            override fun newArray(size: Int): Array<Pages?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * Marketing page content. contents, contentsTitle and both externalDescription fields may
         * be null, and every other field must be non-null.
         */
        data class Marketing(
            @SerializedName("carousel_aspect_ratio") var carouselAspectRatio: Float,
            @SerializedName("carousel_banner_text") var carouselBannerText: String,
            @SerializedName("carousel_image_urls") var carouselImageUrls: List<String>,
            @SerializedName("contents") var contents: List<Content>?,
            @SerializedName("contents_title") var contentsTitle: String?,
            @SerializedName("description") var description: String,
            @SerializedName("disclaimer") var disclaimer: String,
            @SerializedName("external_description_title") var externalDescriptionTitle: String?,
            @SerializedName("external_description_url") var externalDescriptionUrl: String?,
            @SerializedName("subtitle") var subtitle: String,
            @SerializedName("subtitle2") var subtitle2: String,
            @SerializedName("title") var title: String
        ) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The float comes first in the layout, before any string.
                parcel.writeFloat(carouselAspectRatio)
                parcel.writeString(carouselBannerText)
                // writeStringList writes the count and then each string. createStringArrayList
                // reads them back into an ArrayList.
                parcel.writeStringList(carouselImageUrls)
                // A 1/0 presence flag keeps a null list distinct from an empty one. For example,
                // two Content items write 1, then 2, then 3 strings per item. A null list writes
                // only 0.
                if (contents != null) {
                    parcel.writeInt(1)
                    parcel.writeInt(contents!!.size)
                    // go through nested pojo
                    for (content in contents!!) {
                        // Each Content writes its own three strings inline, with no separator
                        // between items.
                        content.writeToParcel(parcel, 0)
                    }
                } else {
                    // The absent case writes only the flag, with no count, and the reader skips
                    // the count when it sees 0.
                    parcel.writeInt(0)
                }
                // writeString accepts null, so the nullable strings need no flag of their own.
                // readString then returns that null.
                parcel.writeString(contentsTitle)
                parcel.writeString(description)
                parcel.writeString(disclaimer)
                parcel.writeString(externalDescriptionTitle)
                parcel.writeString(externalDescriptionUrl)
                parcel.writeString(subtitle)
                parcel.writeString(subtitle2)
                parcel.writeString(title)
            }

            companion object CREATOR : Parcelable.Creator<Marketing> {
                override fun createFromParcel(source: Parcel): Marketing {
                    val carouselAspectRatio = source.readFloat()
                    val carouselBannerText = source.readString()!!
                    // The !! assumes a non-null list was written, which the non-null property type
                    // ensures.
                    val carouselImageUrls = source.createStringArrayList()!!
                    var contents: ArrayList<Content>? = null
                    // Reads the presence flag. Any non-zero value is treated as present, and zero
                    // leaves contents null.
                    if (source.readInt() != 0) {
                        // The item count that follows the flag. It is also used as the initial
                        // capacity of the ArrayList.
                        var contentCount = source.readInt()
                        contents = ArrayList(contentCount)
                        // Counts down to zero, reading one Content per pass. A count of 0 gives an
                        // empty list, not null.
                        while (contentCount != 0) {
                            val content = Content.createFromParcel(source)
                            contents.add(content)
                            --contentCount
                        }
                    }

                    // The nullable fields are read without !!, so a null that was written comes
                    // back as null.
                    val contentsTitle = source.readString()
                    val description = source.readString()!!
                    val disclaimer = source.readString()!!
                    val externalDescriptionTitle = source.readString()
                    val externalDescriptionUrl = source.readString()
                    val subtitle = source.readString()!!
                    val subtitle2 = source.readString()!!
                    val title = source.readString()!!
                    // The arguments are passed by position in constructor order, which differs
                    // from nothing but must still match the property list.
                    return Marketing(carouselAspectRatio, carouselBannerText, carouselImageUrls, contents, contentsTitle, description, disclaimer, externalDescriptionTitle, externalDescriptionUrl, subtitle, subtitle2, title)
                }

                override fun newArray(size: Int): Array<Marketing?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * A single content entry with three required strings: image URL, subtitle and title.
             */
            data class Content(
                @SerializedName("image_url") var imageUrl: String,
                @SerializedName("subtitle") var subtitle: String,
                @SerializedName("title") var title: String
            ) : Parcelable {
                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * Writes imageUrl, subtitle and title in that order. Marketing's read loop depends
                 * on each item taking exactly these three strings.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(imageUrl)
                    parcel.writeString(subtitle)
                    parcel.writeString(title)
                }

                companion object CREATOR : Parcelable.Creator<Content> {
                    /**
                     * Reads the three strings in write order, and each one must be non-null.
                     */
                    override fun createFromParcel(source: Parcel): Content {
                        val imageUrl = source.readString()!!
                        val subtitle = source.readString()!!
                        val title = source.readString()!!
                        return Content(imageUrl, subtitle, title)
                    }

                    override fun newArray(size: Int): Array<Content?> {
                        return arrayOfNulls(size)
                    }
                }


            }
        }

        /**
         * Price summary page. Only promo is nullable; every other field must be non-null.
         */
        data class Summary(
            @SerializedName("title") var title: String,
            @SerializedName("subtitle") var subtitle: String,
            @SerializedName("image_url") var imageUrl: String,
            @SerializedName("subtotal_text") var subtotalText: String,
            @SerializedName("subtotal_price") var subtotalPrice: String,
            @SerializedName("promo") var promo: String?,
            @SerializedName("total") var total: String,
            @SerializedName("disclaimer") var disclaimer: String
        ) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(title)
                parcel.writeString(subtitle)
                parcel.writeString(imageUrl)
                parcel.writeString(subtotalText)
                parcel.writeString(subtotalPrice)
                // promo may be null, and writeString records that null for readString to return.
                parcel.writeString(promo)
                parcel.writeString(total)
                parcel.writeString(disclaimer)
            }


            companion object CREATOR : Parcelable.Creator<Summary> {
                override fun createFromParcel(source: Parcel): Summary {
                    val title = source.readString()!!
                    val subtitle = source.readString()!!
                    val imageUrl = source.readString()!!
                    val subtotalText = source.readString()!!
                    val subtotalPrice = source.readString()!!
                    // promo is the only Summary field read without !!, which matches its nullable
                    // type.
                    val promo = source.readString()
                    val total = source.readString()!!
                    val disclaimer = source.readString()!!
                    return Summary(title, subtitle, imageUrl, subtotalText, subtotalPrice, promo, total, disclaimer)
                }

                override fun newArray(size: Int): Array<Summary?> {
                    return arrayOfNulls(size)
                }
            }


        }
    }
}
