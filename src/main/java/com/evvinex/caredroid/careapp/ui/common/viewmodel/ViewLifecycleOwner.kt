/*
 * Lifecycle owner whose state is driven by hand through the exposed registry, which getLifecycle
 * returns.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class ViewLifecycleOwner : LifecycleOwner {

    @JvmField val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }
}
