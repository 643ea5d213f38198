package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.ui.cards.trackers.reminders.TrackerReminderCardPresenter
import com.talmetec.amalia.core.BasePresenter

/**
 * Provider that adds a child presenter for a tracker reminder card of the ready time bucket.
 * @see TrackerReminderCardPresenter
 *
 * @property parent The parent presenter to which the tracker reminder presenter will be added.
 * @property hooks Optional hook that operates on the presenter after it's added and before it's
 *                 initialized.
 */
class AddTrackerReminderReady(
        private val parent: BasePresenter,
        private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    /**
     * @return A reference to the added presenter.
     */
    override fun invoke(): BasePresenter {
        // Fails fast with IllegalStateException before anything is created, so an unbound parent
        // never gains a child. The hook runs after adding and before initializing, so values like
        // a copied URI are present when this Ready tracker reminder card initializes.
        check(parent.viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        val presenter: BasePresenter = TrackerReminderCardPresenter(TimeBucketType.Ready)
        parent.childPresenters.add(presenter)
        hooks?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }

}
