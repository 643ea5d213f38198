package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.StaleUseModulePromoterPresenter
import com.talmetec.amalia.core.BasePresenter

/**
 * Provider that adds a child presenter for the stale module promoter card.
 * @see StaleUseModulePromoterPresenter
 *
 * @property parent The parent presenter to which the stale module promoter presenter will be added.
 * @property hooks Optional hook that operates on the presenter after it's added and before it's
 *                 initialized.
 */
class AddStaleUseModulePromoter(
        private val parent: BasePresenter,
        private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    /**
     * @return A reference to the added presenter.
     */
    override fun invoke(): BasePresenter {
        // Fails fast with IllegalStateException before anything is created, so an unbound parent
        // never gains a child. Order matters: add, then hook, then initialize, so hooks see an
        // attached but uninitialized presenter.
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        val presenter: BasePresenter = StaleUseModulePromoterPresenter()
        parent.childPresenters.add(presenter)
        hooks?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }

}
