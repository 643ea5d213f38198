/*
 * Wraps a card config as a recycler item. Its view holder builds the streak view delegate on first
 * use and renders the config's data through it on every bind.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class ActiveAdherenceStreakViewItem(
    cardConfig: CardConfig
) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards with the same ownerId share a view type, so their view holders can be reused for one
     * another.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): CardRecyclerViewItem.ViewHolder =
        ActiveAdherenceStreakViewHolder(itemView, cardConfig)

    open class ActiveAdherenceStreakViewHolder(
        view: View,
        cardConfig: CardConfig
    ) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        // Built lazily so the adapter and customContentRoot are read only at first bind; later
        // binds reuse the same delegate.
        private val viewDelegate by lazy {
            ActiveAdherenceStreakViewDelegate(
                lifecycleOwner = adapter.lifecycleOwner,
                rootView = cardViewItem.customContentRoot)
        }

        override fun bindCustomContent() {
            // The data must be an ActiveAdherenceStreakViewState, as the presenter sets it; any
            // other data makes this cast throw ClassCastException.
            viewDelegate.renderViewState(cardViewItem.cardConfig.data as ActiveAdherenceStreakViewState)
        }
    }
}
