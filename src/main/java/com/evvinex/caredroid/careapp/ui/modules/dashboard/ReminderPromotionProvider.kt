/*
 * Factory that creates a reminder promotion presenter, adds it to the parent's children, runs the
 * optional hook and then initializes it from the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionPresenter
import com.talmetec.amalia.core.BasePresenter

internal class ReminderPromotionProvider(
    private val parent: BasePresenter,
    private val hook: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    override fun invoke(): BasePresenter {
        // Fails before creating anything if the parent has no view lifecycle owner.
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val presenter = ReminderPromotionPresenter()
        parent.childPresenters.add(presenter)
        hook?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }
}
