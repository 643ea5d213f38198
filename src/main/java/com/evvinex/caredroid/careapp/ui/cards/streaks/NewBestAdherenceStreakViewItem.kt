/*
 * Wraps a card config as a recycler item whose view holder renders the card's custom streak
 * content. The delegate is created on the first bind and then reused, and every bind renders the
 * config's data through it.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.View

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class NewBestAdherenceStreakViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Every item with the same ownerId shares one view type, so their holders can be reused for
     * one another.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): CardRecyclerViewItem.ViewHolder =
            NewBestAdherenceStreakViewHolder(itemView, cardConfig)

    class NewBestAdherenceStreakViewHolder(view: View, cardConfig: CardConfig) :
            CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        // Lazy creation waits until the adapter and the content root are available at bind time.
        private val viewDelegate: NewBestAdherenceStreakViewDelegate by lazy {
            NewBestAdherenceStreakViewDelegate(
                    adapter.lifecycleOwner,
                    cardViewItem.customContentRoot)
        }

        override fun bindCustomContent() {
            // The cast throws if the config's data is not a NewBestAdherenceStreakViewState.
            viewDelegate.renderViewState(cardViewItem.cardConfig.data as NewBestAdherenceStreakViewState)
        }
    }
}
