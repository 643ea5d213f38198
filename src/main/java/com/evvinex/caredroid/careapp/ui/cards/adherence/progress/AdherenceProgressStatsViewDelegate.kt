/*
 * Binds the adherence progress card. Once a card is rendered, it finds the stats view in the card
 * layout and passes it the card's data, which must be an AdherenceProgressCardViewModel or the
 * cast throws.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.walmart.caredroid.R

class AdherenceProgressStatsViewDelegate(lifecycleOwner: LifecycleOwner,
                                         rootView: View) : SimpleCardViewDelegate(lifecycleOwner, rootView,
                                         R.layout.card_adherence_progress_stats) {

    /**
     * Set only in onCardRendered, so reading it earlier throws.
     */
    lateinit var progressView: AdherenceProgressStatsView


    override fun onCardRendered(cardItem: CardViewItem) {
        progressView = findViewById(R.id.adherence_progress_stats)
        progressView.updateView(cardItem.cardConfig.data as AdherenceProgressCardViewModel)
    }
}
