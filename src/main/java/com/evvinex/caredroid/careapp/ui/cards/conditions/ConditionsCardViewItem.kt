package com.evvinex.caredroid.careapp.ui.cards.conditions

import android.view.View

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

/* ************************************************
 * Adapter stuff
 *      the view type is generated from the card owner id
 *          e.g. it has a unique viewType
 ************************************************ */

class ConditionsCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override fun createViewHolder(itemView: View): ViewHolder {
        return ConditionsCardViewHolder(itemView, cardConfig)
    }

    /**
     * The view type is the owner id's hash, so each card owner gets its own view type and holder.
     */
    override val viewType: Int = cardConfig.ownerId.hashCode()

    open class ConditionsCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        // Lazy because the adapter and the custom content root are only read on first use, after
        // the holder is attached.
        private val viewDelegate by lazy { ConditionsCardCustomViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot) }

        override fun bindCustomContent() {
            // Clearing the background, foreground and click of the card root stops taps on the
            // embedded inputs from acting as a card click.
            cardViewItem.cardRootClickable.background = null
            cardViewItem.cardRootClickable.foreground = null
            cardViewItem.cardRootClickable.setOnClickListener { }
            viewDelegate.renderViewState(cardViewItem.cardConfig.embeddedContent.state)
        }

        override fun onExtrasProvided() {
            // We'll propagate the Views events to our ViewHolder
            // in this way, our presenter can still listen
            // everything from here too!
            viewDelegate.propagateEventsTo { conditionEvent -> pushEvent(CardViewItemEvent.CustomContentEvent(cardViewItem.cardConfig, conditionEvent)) }
        }
    }
}
