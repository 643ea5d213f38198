/*
 * Each call builds a recent-tracker card presenter, adds it to the parent's child list, applies
 * the optional hook and initializes it from the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.recent.RecentTrackerCardPresenter
import com.talmetec.amalia.core.BasePresenter

class RecentTrackerChildProvider(
    private val parent: BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> RecentTrackerCardPresenter {
    override fun invoke(): RecentTrackerCardPresenter {
        return when (parent.viewLifecycleOwner) {
            // Throws IllegalStateException before anything is created when the parent has no view
            // lifecycle owner.
            null -> error("The parent presenter must be bound to a view delegate.")
            else -> RecentTrackerCardPresenter().also { presenter ->
                parent.childPresenters.add(presenter)
                // Runs before initialization, so anything the hook sets on the child is already
                // present.
                hooks?.invoke(presenter)
                presenter.initializePresenter(
                    parent.applicationContext,
                    parent.savedStateHandle
                )
            }
        }
    }
}
