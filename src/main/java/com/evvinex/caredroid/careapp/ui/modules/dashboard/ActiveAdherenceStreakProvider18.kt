/*
 * Creates an ActiveAdherenceStreakPresenter as a child of the parent presenter each time it is
 * invoked, adds it to the parent's children, and initializes it from the parent's context and
 * saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakPresenter
import com.talmetec.amalia.core.BasePresenter

class ActiveAdherenceStreakProvider18(
    val parent: BasePresenter,
    val hooks: Function1<ActiveAdherenceStreakPresenter, Unit>?
) : Function0<ActiveAdherenceStreakPresenter> {
    override fun invoke(): ActiveAdherenceStreakPresenter {
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val childPresenter = ActiveAdherenceStreakPresenter()
        parent.childPresenters.add(childPresenter)
        // Hooks see the child before initializePresenter runs; if one throws, the child stays
        // registered in childPresenters but uninitialized.
        hooks?.invoke(childPresenter)
        childPresenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return childPresenter
    }

}
