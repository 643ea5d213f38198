/*
 * Supplies the RecyclerView item for a medication scan status card, whose holder inflates the
 * indicator once and rebinds it from the card data on each bind.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.view.View

import androidx.transition.inflate

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.walmart.caredroid.R

class MedicationScanStatusCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards with equal ownerId share a view type, and so may reuse each other's holders.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): ViewHolder {
        return MedicationScanStatusCardViewHolder(itemView,cardConfig)
    }

    open class MedicationScanStatusCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view,cardConfig) {
        @JvmField
        val indicatorView: MedicationProgressIndicationView = view.context.inflate<View>(R.layout.card_medication_progress_indicator, cardViewItem.customContentRoot, true).findViewById(R.id.medication_progress_indicator)

        override fun bindCustomContent() {
            // Throws if the card data is null or not a MedicationProgressIndicationState.
            indicatorView.updateView(cardViewItem.cardConfig.data as MedicationProgressIndicationState)
        }
    }

}
