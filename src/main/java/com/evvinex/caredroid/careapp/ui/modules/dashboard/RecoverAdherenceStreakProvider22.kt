/*
 * Each invocation creates a RecoverAdherenceStreakPresenter, adds it to the parent's
 * childPresenters, passes it to the optional hooks, and then initializes it from the parent's
 * applicationContext and savedStateHandle before returning it.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.streaks.RecoverAdherenceStreakPresenter
import com.talmetec.amalia.core.BasePresenter

class RecoverAdherenceStreakProvider22(
    val parent: BasePresenter,
    val hooks: Function1<RecoverAdherenceStreakPresenter, Unit>?
) : Function0<RecoverAdherenceStreakPresenter> {
    override fun invoke(): RecoverAdherenceStreakPresenter {
        // The guard runs first: an unbound parent throws and no child is created.
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val childPresenter = RecoverAdherenceStreakPresenter()
        parent.childPresenters.add(childPresenter)
        hooks?.invoke(childPresenter)
        childPresenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return childPresenter
    }

}
