/*
 * Turns a Firebase ML Vision OCR result into a tree of plain data classes that carry Gson JSON
 * field names and can travel between Android components as Parcelables. The tree runs from the
 * whole result to regions, lines and elements, and every node carries a BoundingBox. Each Parcel
 * constructor reads in exactly the order the matching writeToParcel writes: the box first, then
 * any text, then a child count followed by that many children. Children are written by calling
 * their own writeToParcel directly, not writeParcelable, so no class name is stored, and the
 * reader must know which type comes at each position.
 */
package com.evvinex.caredroid.careapp.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.google.gson.annotations.SerializedName

data class OcrMetadata(
    /** Raw ocr text */
    @SerializedName("text")
    var text: String = "",
    /** A List of text regions which contains one or more lines */
    @SerializedName("text_regions")
    var textRegion: List<TextRegion>
) : Parcelable {

    /**
     * Builds one TextRegion per text block, in the order the vision result lists its blocks, and
     * keeps the full recognized text alongside them.
     */
    constructor(visionText: FirebaseVisionText) :
            this(
                visionText.text,
                visionText.textBlocks.map { TextRegion(it) }
            )

    data class TextRegion(
        /** The coordinates of a bounding box around a region of text*/
        @SerializedName("bounding_box")
        var boundingBox: BoundingBox,
        /** The text region contains one or more lines */
        @SerializedName("lines")
        var lines: List<TextLine>
    ) : Parcelable {

        // The non-null assertion throws NullPointerException if the block has no bounding box; the
        // TextLine and TextElement constructors below do the same for lines and elements.
        constructor(textBlock: FirebaseVisionText.TextBlock) :
                this(
                    BoundingBox(textBlock.boundingBox!!),
                    textBlock.lines.map { TextLine(it) }
                )

        // Reads the box, then the line count, then the lines, mirroring writeToParcel below; any
        // change to one side must be matched on the other or later fields are read from the wrong
        // offset.
        constructor(parcel: Parcel) : this(
            BoundingBox(parcel),
            arrayListOf<TextLine>().apply {
                // The count comes from the writeInt(lines.size) in writeToParcel; a count of 0
                // yields an empty list and reads nothing further.
                repeat(parcel.readInt()) {
                    add(TextLine(parcel))
                }
            }
        )

        // The flags are not used, and each child is written with 0.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            boundingBox.writeToParcel(parcel, 0)
            parcel.writeInt(lines.size)
            lines.forEach { it.writeToParcel(parcel, 0) }
        }

        override fun describeContents(): Int {
            return 0
        }

        // Android looks up this CREATOR to rebuild a TextRegion from a Parcel; newArray returns an
        // array of nulls for the framework to fill.
        companion object CREATOR : Parcelable.Creator<TextRegion> {
            override fun createFromParcel(parcel: Parcel): TextRegion {
                return TextRegion(parcel)
            }

            override fun newArray(size: Int): Array<TextRegion?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TextLine(
        /** The coordinates of a bounding box around a line of text*/
        @SerializedName("bounding_box")
        var boundingBox: BoundingBox,
        /** The raw text contained in this line */
        @SerializedName("line")
        var text: String = "",
        /** The elements contained in this line */
        @SerializedName("elements")
        var elements: List<TextElement>
    ) : Parcelable {

        constructor(line: FirebaseVisionText.Line) :
                this(
                    BoundingBox(line.boundingBox!!),
                    line.text,
                    line.elements.map { TextElement(it) }
                )

        /**
         * Reads the box, the line text, then the element count and that many elements, the same
         * order writeToParcel uses below.
         */
        constructor(parcel: Parcel) : this(
            BoundingBox(parcel),
            parcel.readString(),
            arrayListOf<TextElement>().apply {
                repeat(parcel.readInt()) {
                    add(TextElement(parcel))
                }
            }
        )

        /**
         * The text goes between the box and the count so that the Parcel constructor above can
         * read it back at the same position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            boundingBox.writeToParcel(parcel, 0)
            parcel.writeString(text)
            parcel.writeInt(elements.size)
            elements.forEach { it.writeToParcel(parcel, 0) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TextLine> {
            override fun createFromParcel(parcel: Parcel): TextLine {
                return TextLine(parcel)
            }

            override fun newArray(size: Int): Array<TextLine?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TextElement(
        /** The coordinates of a bounding box around an individual element in the text*/
        @SerializedName("bounding_box")
        var boundingBox: BoundingBox,
        /** Text is a string of a word or symbol in the text like - $200.00 */
        @SerializedName("text")
        var text: String = ""
    ) : Parcelable {

        constructor(textBlock: FirebaseVisionText.Element) :
                this(
                    BoundingBox(textBlock.boundingBox!!),
                    textBlock.text
                )

        /**
         * Reads the box and then the text, as written by writeToParcel below.
         */
        constructor(parcel: Parcel) : this(
            BoundingBox(parcel),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            boundingBox.writeToParcel(parcel, 0)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TextElement> {
            override fun createFromParcel(parcel: Parcel): TextElement {
                return TextElement(parcel)
            }

            override fun newArray(size: Int): Array<TextElement?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class BoundingBox(
        /** The x-coordinate of the top-left corner of the box */
        @SerializedName("x")
        var x: Int,
        /** The y-coordinate of the top-left corner of the box */
        @SerializedName("y")
        var y: Int,
        /** Box width */
        @SerializedName("width")
        var width: Int,
        /** Box height */
        @SerializedName("height")
        var height: Int
    ) : Parcelable {

        /**
         * Converts Rect edges to an origin plus a size, so Rect(10, 20, 110, 70) becomes x=10,
         * y=20, width=100, height=50.
         */
        constructor(rect: Rect) :
                this(rect.left, rect.top, rect.width(), rect.height())

        /**
         * Reads four ints in the order x, y, width, height, matching writeToParcel below.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt(x)
                writeInt(y)
                writeInt(width)
                writeInt(height)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BoundingBox> {
            override fun createFromParcel(parcel: Parcel): BoundingBox {
                return BoundingBox(parcel)
            }

            override fun newArray(size: Int): Array<BoundingBox?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads the top level in order: the full text, the region count, then each region with its
     * nested lines and elements.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        arrayListOf<TextRegion>().apply {
            repeat(parcel.readInt()) {
                add(TextRegion(parcel))
            }
        }
    )

    /**
     * Writes the text and the region count before the regions so that the Parcel constructor above
     * can size its loop before reading any region.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(text)
            writeInt(textRegion.size)
            textRegion.forEach { it.writeToParcel(parcel, 0) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android calls createFromParcel to rebuild the whole tree from the top; each nested type is
     * rebuilt through its own Parcel constructor, not through its CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<OcrMetadata> {
        override fun createFromParcel(parcel: Parcel): OcrMetadata {
            return OcrMetadata(parcel)
        }

        override fun newArray(size: Int): Array<OcrMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
