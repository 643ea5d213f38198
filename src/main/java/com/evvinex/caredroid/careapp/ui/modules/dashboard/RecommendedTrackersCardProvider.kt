/*
 * Builds, registers and initializes a recommended-trackers card presenter chosen by kind, as a
 * no-argument factory for a parent presenter.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackersCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class RecommendedTrackersCardProvider(
    private val kind: Int,
    private val parent: BasePresenter,
    private val hook: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    override fun invoke(): BasePresenter {
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val presenter = kotlin.run {
            // Kinds 0, 1 and 2 pass through unchanged; any other value, for example 3, yields null
            // and the elvis below throws NullPointerException.
            val delegate: BasePresenter? = when (kind) {
                0 -> RecommendedTrackersCardPresenter(0)
                1 -> RecommendedTrackersCardPresenter(1)
                2 -> RecommendedTrackersCardPresenter(2)
                else -> null
            }
            delegate
        } ?: throw NullPointerException()
        parent.childPresenters.add(presenter)
        // The hook runs after registration but before initialization, so its changes are in place
        // when initializePresenter runs.
        hook?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }
}
