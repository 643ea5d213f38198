/*
 * Recognizes a Humana insurance card from OCR output and fills the inherited card fields from it.
 * detect only searches the whole OCR text for "humana" in any case. extract then loads the
 * provider record by its code column, sets providerId and providerName from it, and passes every
 * line of every text region to extractHorizontalField once per label in fieldMap.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider

class HumanaOcrProvider(ocrMetadata: OcrMetadata) : OcrProvider(ocrMetadata) {

    @JvmField
    val fieldMap: FieldsMap = FieldsMap().apply {
        this["Member ID"] = arrayListOf("member", "id")
        this["RxBIN"] = arrayListOf("rx", "bin")
        this["RxGRP"] = arrayListOf("rx", "grp")
        this["RxPCN"] = arrayListOf("rx", "pcn")
        this["CARD ISSUED"] = arrayListOf("card", "issued")
        this["cms"] = arrayListOf("cms")
    }

    override fun detect(): Boolean {
        return ocrMetadata!!.text.contains("humana", true)
    }

    override fun extract() {
        // The provider id and name come from the stored record for code "humana", not from the
        // card text.
        val provider = OrmLiteUtils.queryById(InsuranceProviders::class.java, "code", "humana")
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
