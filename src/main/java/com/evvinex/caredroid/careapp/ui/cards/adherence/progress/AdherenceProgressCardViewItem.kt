/*
 * Puts an adherence progress stats view into a card's custom area. The holder inflates that layout
 * once when it is built, and each bind passes the card's data to the view.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.view.View
import androidx.transition.inflate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.walmart.caredroid.R

class AdherenceProgressCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards with the same ownerId hash share one view type, so their holders can be reused for one
     * another.
     */
    override val viewType: Int = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): ViewHolder = AdherenceProgressCardViewHolder(itemView, cardConfig)

    class AdherenceProgressCardViewHolder(view: View, cardConfig: CardConfig) : ViewHolder(view, cardConfig) {

        val progressView: AdherenceProgressStatsView

        init {

            val context = parentView.getContext()

            // Passing true attaches the inflated layout to customContentRoot; the cast fails if
            // that layout's view with this id is some other type.
            progressView = context.inflate<View>(R.layout.card_adherence_progress_stats, cardViewItem.customContentRoot, true)
                    .findViewById<View>(R.id.adherence_progress_stats) as AdherenceProgressStatsView
        }

        override fun bindCustomContent() {

            // Throws ClassCastException when the card's data is any other type.
            progressView.updateView(cardViewItem.cardConfig.data as AdherenceProgressCardViewModel)
        }
    }
}
