package com.evvinex.caredroid.amalia

import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Use this interface to mark presenters or view models that need to access the module callback
 */
interface AmaliaModuleCallback: AmaliaModuleUri {
    /**
     * Must be assigned before moduleData is read by implementers that build it from this value.
     */
    var moduleCallback: ModuleCallback

    /**
     * Get the data required to build a new module
     */
    val moduleData: AmaliaModuleData
}
