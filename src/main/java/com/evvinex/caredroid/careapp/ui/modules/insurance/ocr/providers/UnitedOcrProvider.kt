/*
 * Recognizes a card whose OCR elements together contain both "united" and "care", then fills the
 * inherited card fields from it. detect walks regions, lines and elements, collecting which of
 * those words it has seen. extract loads the provider record with code "united-health", sets
 * providerId and providerName from it, and passes every line of every region to
 * extractHorizontalField once per label in fieldMap.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider

class UnitedOcrProvider(ocrMetadata: OcrMetadata) : OcrProvider(ocrMetadata) {

    /**
     * detect needs every word in this list to be seen, so its size is the target count and adding
     * a word makes matching stricter.
     */
    @JvmField
    val providerField: List<String> = listOf("united", "care")

    /**
     * Keys must match the label strings passed to extractHorizontalField in extract.
     */
    @JvmField
    val fieldMap: FieldsMap = FieldsMap().apply {
        this["Member ID"] = arrayListOf("member", "id")
        this["RxBIN"] = arrayListOf("rx", "bin")
        this["RxGRP"] = arrayListOf("rx", "grp")
        this["RxPCN"] = arrayListOf("rx", "pcn")
        this["CARD ISSUED"] = arrayListOf("card", "issued")
        this["cms"] = arrayListOf("cms")
    }


    /**
     * Counts which of "united" and "care" appear in OCR elements, case-insensitively, across all
     * regions, and returns true once the count reaches the list size.
     */
    override fun detect(): Boolean {
        val textRegionList = ocrMetadata!!.textRegion
        var checksum = 0
        val found = HashSet<String>()
        for (textRegion in textRegionList) {
            for (line in textRegion.lines) {
                for (element in line.elements) {
                    // This check runs before the current element is read, so a match completed by
                    // the very last element is caught only by the final return. Example: an
                    // element "UnitedHealthcare" holds both "united" and "care", so it sets
                    // checksum to 2 and the next element returns true.
                    if (checksum == providerField.size) {
                        return true
                    }

                    // Each word counts once however many elements hold it, so "care" and "Care"
                    // with no "united" stay at 1.
                    providerField.filter { element.text.contains(it, true) }.forEach { found.add(it) }
                    checksum = found.size
                }
            }
        }
        // Also reached with no regions, lines or elements, where checksum stays 0 and detect
        // returns false.
        return checksum == providerField.size
    }

    override fun extract() {
        val provider = OrmLiteUtils.queryById(InsuranceProviders::class.java, "code", "united-health")
        providerId = provider.id
        providerName.value = provider.name

        for (region in ocrMetadata!!.textRegion) {
            val lines = region.lines
            for (line in lines) {
                extractHorizontalField(fieldMap, cardIssued, line, "CARD ISSUED")
                extractHorizontalField(fieldMap, memberId, line, "Member ID")
                extractHorizontalField(fieldMap, rxBin, line, "RxBIN")
                extractHorizontalField(fieldMap, rxGrp, line, "RxGRP")
                extractHorizontalField(fieldMap, rxPcn, line, "RxPCN")
                extractHorizontalField(fieldMap, cms, line, "cms")
            }
        }
    }

}
