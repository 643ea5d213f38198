/*
 * Wires a view delegate to its hosting fragment according to the interfaces it implements. It
 * returns the same delegate so the call can be chained after construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.talmetec.amalia.ui.BaseViewDelegate

/**
 * Wires this delegate to [fragment]: a delegate that needs the module callback gets the closest
 * one and the fragment's uri; one that intercepts back presses joins the fragment's interceptors.
 */
fun <T : BaseViewDelegate> T.bindTo(fragment: BaseFragment): T {
    if (this is AmaliaModuleCallback) {
        moduleCallback = fragment.findClosestModuleCallback()
        uri = fragment.findUri()
    }
    // Both checks run independently, so a delegate that implements both interfaces gets both
    // wirings, and one that implements neither is returned untouched.
    if (this is AmaliaBackPressInterceptor) {
        fragment.backPressInterceptorsCache.add(this)
    }
    return this
}
