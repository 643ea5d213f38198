/*
 * Suspending callable that forwards each ephemeral state value to the main auth presenter's
 * onChildStateSent.
 */
package com.evvinex.caredroid.auth.main

import com.talmetec.amalia.core.EphemeralState

public class ChildStatePropagator2(
    private val mainAuthPresenter: MainAuthPresenter
) {

    public suspend operator fun invoke(value: EphemeralState): Unit {
        mainAuthPresenter.onChildStateSent(value)
    }
}
