/*
 * Creates an AdherenceProgressCardPresenter, built with the fixed argument "Dashboard", as a
 * registered child of the parent presenter on each invoke, then initializes it from the parent's
 * context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.talmetec.amalia.core.BasePresenter

class AdherenceProgressCardProvider26(
    val parent: BasePresenter,
    val hooks: Function1<AdherenceProgressCardPresenter, Unit>?
) : Function0<AdherenceProgressCardPresenter> {
    override fun invoke(): AdherenceProgressCardPresenter {
        // Throws before any child is built or added when the parent has no view lifecycle owner.
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val childPresenter = AdherenceProgressCardPresenter("Dashboard")
        parent.childPresenters.add(childPresenter)
        hooks?.invoke(childPresenter)
        childPresenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return childPresenter
    }

}
