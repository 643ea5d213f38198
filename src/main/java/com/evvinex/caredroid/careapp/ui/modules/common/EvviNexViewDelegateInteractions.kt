package com.evvinex.caredroid.careapp.ui.modules.common

import android.net.Uri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Something that performs global actions, such as navigation to other modules.
 */
interface EvviNexViewDelegateInteractions {
    /**
     * Returns the current module Uri.
     *
     * @return Uri
     */
    val uri: Uri

    /**
     * Navigates to specified uri.
     *
     * @param uri the navigation target.
     */
    fun navigateTo(uri: Uri)

    /**
     * The module call back function
     *
     * @return the module call back
     */
    val moduleCallback: ModuleCallback
}
