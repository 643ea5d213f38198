package com.evvinex.caredroid.careapp.ui.modules.medical_procedures

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Module settings read through ModuleConfig.
 */
class Config(context: Context) : ModuleConfig(context) {

    override val name = "medical_procedures"

    override val analyticsType: String? = null

    /**
     * The sync content types for this module; it holds one entry.
     */
    override val syncContentTypes = arrayOf(
            36
    )
}
