/*
 * Binds the adherence card's custom content inside the card list. The view type is the hash of the
 * card's auxiliary ID. The holder lazily builds one AdherenceCustomViewDelegate over the card's
 * custom content root, renders the embedded state on each bind, and, once extras arrive, forwards
 * the delegate's events as custom-content events tagged with the card config.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class AdherenceCardViewItem(
    cardConfig: CardConfig
) : CardRecyclerViewItem(cardConfig) {

    override val viewType: Int = cardConfig.auxiliaryId.hashCode()

    override fun createViewHolder(itemView: View): ViewHolder = AdherenceCardViewHolder(itemView, cardConfig)

    class AdherenceCardViewHolder(
        view: View,
        cardConfig: CardConfig
    ) : ViewHolder(view, cardConfig) {

        private val viewDelegate: AdherenceCustomViewDelegate by lazy {
            AdherenceCustomViewDelegate(
                adapter.lifecycleOwner,
                cardViewItem.customContentRoot
            )
        }

        override fun bindCustomContent() {
            // The cast throws if the card's embedded state is not an AdherenceCardViewState.
            val state = cardViewItem.cardConfig.embeddedContent.state as AdherenceCardViewState

            viewDelegate.renderViewState(state)
        }

        override fun onExtrasProvided() {
            viewDelegate.propagateEventsTo {
                pushEvent(
                    CardViewItemEvent.CustomContentEvent(
                        cardViewItem.cardConfig,
                        it as AdherenceCardViewEvent
                    )
                )
            }
        }
    }
}
