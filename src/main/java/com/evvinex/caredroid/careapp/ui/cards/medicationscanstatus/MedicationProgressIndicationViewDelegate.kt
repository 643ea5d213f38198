/*
 * Binds a rendered card to the indicator view: each render looks the view up again and pushes the
 * card's data into it as the new state.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.walmart.caredroid.R

class MedicationProgressIndicationViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View
) : SimpleCardViewDelegate(lifecycleOwner, rootView, R.layout.card_medication_progress_indicator) {
    /**
     * Set only in onCardRendered; reading it before the first render throws.
     */
    lateinit var indicatorView: MedicationProgressIndicationView
    override fun onCardRendered(cardItem: CardViewItem) {
        indicatorView = findViewById(R.id.medication_progress_indicator)
        indicatorView.updateView(cardItem.cardConfig.data as MedicationProgressIndicationState)
    }
}
