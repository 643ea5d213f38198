package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr

import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.HumanaOcrProvider

/**
 * Abstract class that have all basic functionality for insurance plan provider
 */
abstract class OcrProvider(val ocrMetadata: OcrMetadata?) {
    companion object {
        /**
         * Known provider classes, listed as KClass so each can be instantiated and tried with
         * detect().
         */
        val providersClazz = listOf(HumanaOcrProvider::class)
    }

    data class Field(var line: OcrMetadata.TextLine? = null,
                     var name: String? = null,
                     var value: String? = null,
                     var fieldNameBoundingBoxes: ArrayList<OcrMetadata.BoundingBox> = arrayListOf(),
                     var fieldValueBoundingBoxes: ArrayList<OcrMetadata.BoundingBox> = arrayListOf())

    /**
     * Maps a field key to the words of the label that names it on a card; getValue throws if the
     * key is missing.
     */
    class FieldsMap : HashMap<String, List<String>>()

    var providerId = ""

    var providerName = Field()
    var cardIssued = Field()
    var memberId = Field()
    var rxBin = Field()
    var rxPcn = Field()
    var rxGrp = Field()
    var cms = Field()

    /**
     * Method that detect if ocr result contains proper plan data
     *
     * @return true if it can, false otherwise
     */
    abstract fun detect(): Boolean

    /**
     * Method that extract data from ocr result
     */
    abstract fun extract()

    /**
     * If the field has no value yet, checks whether the line contains all the
     * label words of 'fieldName'. When a match is found, the text of the elements that
     * follow the label is built into the value of this field.
     *
     * @param fieldsMap: map with key as fieldName and the words of its label
     * @param field: field to fill and check
     * @param line: text line {@link OcrMetadata.TextLine}
     * @param fieldName: key name {@link FieldsMap}
     */
    fun extractHorizontalField(fieldsMap: FieldsMap, field: Field, line: OcrMetadata.TextLine, fieldName: String): Field {
        val sb = StringBuilder()
        // Skip once a value exists, so the first matching line wins and later lines never
        // overwrite it.
        if (!field.value.isPresent() && fieldsMap.getValue(fieldName).all { line.text.contains(it, true) }) {
            var nameFound = false
            line.elements.forEach { element ->
                when {
                    // Label elements are checked before nameFound, so a second label on the same
                    // line adds a name box instead of joining the value.
                    fieldsMap.getValue(fieldName).any { element.text.contains(it, true) } -> {
                        nameFound = true
                        field.fieldNameBoundingBoxes.add(element.boundingBox)
                    }
                    // Only elements after the first label become the value, e.g. "ID:", "A12",
                    // "B3" gives "A12 B3".
                    nameFound -> {
                        sb.append(" ", element.text)
                        field.fieldValueBoundingBoxes.add(element.boundingBox)
                    }
                }
            }

            field.line = line
            field.name = fieldName
            // If the label is the last element, the value is the empty string.
            field.value = sb.toString().trim().replace(":", " ")
        }
        return field
    }
}
