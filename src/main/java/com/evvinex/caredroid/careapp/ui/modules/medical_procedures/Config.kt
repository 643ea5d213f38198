package com.evvinex.caredroid.careapp.ui.modules.medical_procedures

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Module settings read through ModuleConfig.
 */
class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String = "medical_procedures"

    override fun getAnalyticsType(): String? = null

    /**
     * The sync content types for this module; it holds one entry.
     */
    override fun getSyncContentTypes(): Array<Int>? = arrayOf(
            36
    )
}
