/*
 * Derives the scanner's focus flags from one platform check, so auto focus and continuous focus
 * are always opposites.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner

import com.evvinex.caredroid.careapp.utils.PlatformUtils

object ScannerConstants {
    @JvmField
    val allowContinuousFocus = PlatformUtils.hasOreo()
    @JvmField
    val AUTO_FOCUS = !allowContinuousFocus
    @JvmField
    val ENABLE_CONTINUOUS_FOCUS = allowContinuousFocus
}
