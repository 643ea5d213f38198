/*
 * Each call builds a trackers-promo card presenter, adds it to the parent's child list, applies
 * the optional hook and initializes it from the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.promo.TrackersPromoCardPresenter
import com.talmetec.amalia.core.BasePresenter

class TrackersPromoChildProvider(
    private val parent: BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> TrackersPromoCardPresenter {
    override fun invoke(): TrackersPromoCardPresenter {
        return when (parent.viewLifecycleOwner) {
            // An unbound parent throws IllegalStateException, so no child is created or added.
            null -> error("The parent presenter must be bound to a view delegate.")
            else -> TrackersPromoCardPresenter().also { presenter ->
                parent.childPresenters.add(presenter)
                // The hook runs before initializePresenter, so its changes to the child are in
                // place first.
                hooks?.invoke(presenter)
                presenter.initializePresenter(
                    parent.applicationContext,
                    parent.savedStateHandle
                )
            }
        }
    }
}
