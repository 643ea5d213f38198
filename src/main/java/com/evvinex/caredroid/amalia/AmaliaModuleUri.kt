package com.evvinex.caredroid.amalia

import android.net.Uri

/**
 * Add an uri to a component
 */
interface AmaliaModuleUri {
    /**
     * Set externally, for example by PresenterUriSetter.
     */
    var uri: Uri
}
