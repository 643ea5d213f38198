package com.evvinex.caredroid.amalia

import android.net.Uri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Basic implementation allowing to access, invoke and store a module's callback
 *
 * @see [AmaliaModuleCallback]
 */
class AmaliaModuleCallbackImpl : AmaliaModuleCallback {
    /**
     * Reading moduleData before both lateinit properties are set throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var moduleCallback: ModuleCallback
    override lateinit var uri: Uri

    /**
     * Fetch the data required to open a new module
     */
    override val moduleData: AmaliaModuleData
        get() = AmaliaModuleData(uri = uri, moduleCallback = moduleCallback)
}
