/*
 * Singleton provider with no OCR metadata for unrecognized cards; detect and extract both throw
 * IllegalStateException, so callers must not run it.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers

import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider

object InvalidOcrProvider : OcrProvider(null) {

    override fun detect(): Boolean {
        error("Can't detect: unrecognized provider")
    }

    override fun extract() {
        error("Can't extract: unrecognized provider")
    }
}
