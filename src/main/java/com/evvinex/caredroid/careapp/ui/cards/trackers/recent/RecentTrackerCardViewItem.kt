/*
 * Plugs a recent-tracker card into the card recycler list: the item builds a holder that hands
 * rendering to a lazily created custom view delegate, which renders the card's data on bind and,
 * once extras arrive, reports its events upward.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class RecentTrackerCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards with the same owner id get the same view type, so their holders can be reused for one
     * another.
     */
    override val viewType: Int = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): CardRecyclerViewItem.ViewHolder = RecentTrackerCardViewHolder(itemView, cardConfig)

    class RecentTrackerCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        private val viewDelegate: RecentTrackerCardCustomViewDelegate by lazy {
            RecentTrackerCardCustomViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot)
        }

        override fun bindCustomContent() {
            // Throws a ClassCastException if the config's data is any other type.
            viewDelegate.renderViewState(cardViewItem.cardConfig.data as RecentTrackerCardViewState)
        }

        override fun onExtrasProvided() {
            // Each event the delegate emits is wrapped with this card's config before being
            // pushed.
            viewDelegate.propagateEventsTo { pushEvent(CardViewItemEvent.CustomContentEvent(cardViewItem.cardConfig, it)) }
        }
    }

}
