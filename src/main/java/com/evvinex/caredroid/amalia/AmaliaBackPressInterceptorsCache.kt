package com.evvinex.caredroid.amalia

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.lifecycle.LifecycleEventCallbackObserver

/**
 * A disposable cache that automatically removes all its components when its lifecycle reaches the Destroy state.
 */
@SuppressLint("VisibleForTests")
class AmaliaBackPressInterceptorsCache(lifecycleOwner: LifecycleOwner) :
    LifecycleEventCallbackObserver,
    MutableList<AmaliaBackPressInterceptor> by mutableListOf() {

    init {
        // Add ourselves as an observer to this lifecycle owner
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // This cache should not last more than its lifecycle owner, we clear it on the destroy event.
        clear()
    }

}
