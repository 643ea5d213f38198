package com.evvinex.caredroid.amalia

/**
 * Use this interface to signal that this component forward the system "on back press" event to its attached [AmaliaBackPressInterceptor].
 */
interface AmaliaBackPressDelegator {

    /**
     * List of the current [AmaliaBackPressInterceptor] attached to this backpress delegator.
     */
    val backPressInterceptorsCache: AmaliaBackPressInterceptorsCache
}
