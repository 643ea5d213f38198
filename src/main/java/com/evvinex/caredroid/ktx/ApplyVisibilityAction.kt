/*
 * Single shared no-argument callback that does nothing when invoked, for places needing a () ->
 * Unit.
 */
package com.evvinex.caredroid.ktx

internal object ApplyVisibilityAction : () -> Unit {
    override fun invoke() {
        // NO-OP.
    }
}
