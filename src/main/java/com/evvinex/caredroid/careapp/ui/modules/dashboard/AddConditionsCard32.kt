package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardPresenter
import com.talmetec.amalia.core.BasePresenter

/**
 * Provider that adds the child presenter for the conditions card.
 * @see ConditionsCardPresenter
 *
 * @property parent The parent presenter to which the conditions presenter will be added.
 * @property hooks Optional hook that operates on the presenter after it's added and before it's
 *                 initialized.
 */
class AddConditionsCard(
        private val parent: BasePresenter,
        private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    /**
     * @return A reference to the added presenter.
     */
    override fun invoke(): BasePresenter {
        // Fails fast with IllegalStateException before anything is created, so an unbound parent
        // never gains a child. The hook runs after adding and before initializing, so it can set
        // state initialization depends on.
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        val presenter: BasePresenter = ConditionsCardPresenter()
        parent.childPresenters.add(presenter)
        hooks?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }

}
