package com.evvinex.caredroid.amalia

import android.net.Uri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Value object wrapping the data required to open a module
 */
data class AmaliaModuleData(
    val uri: Uri,
    val moduleCallback: ModuleCallback
)
