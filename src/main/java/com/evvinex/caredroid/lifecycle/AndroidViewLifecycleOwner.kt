/*
 * Exposes a LifecycleRegistry as a LifecycleOwner, so callers move its lifecycle state themselves.
 */
package com.evvinex.caredroid.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class AndroidViewLifecycleOwner : LifecycleOwner {

    val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

}
