/*
 * Renders a reminder-promotion card by reusing the global-reminder view delegate on the card's
 * custom content area. Once adapter extras are available, the view holder builds the delegate,
 * hides its title, shows the custom-time button with a click listener, and renders the card data
 * as loaded reminder state.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import android.view.View
import androidx.transition.hide
import androidx.transition.show
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderState
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderViewDelegate

class ReminderPromotionCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards with equal owner ids get the same view type, so their holders can be reused for each
     * other.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): CardRecyclerViewItem.ViewHolder =
        ReminderPromotionViewHolder(itemView, cardConfig)

    class ReminderPromotionViewHolder(view: View, cardConfig: CardConfig) :
        CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        // Assigned in onExtrasProvided; reading it before then throws
        // UninitializedPropertyAccessException.
        lateinit var globalReminderViewDelegate: GlobalReminderViewDelegate

        override fun onExtrasProvided() {
            val cardConfig = cardViewItem.cardConfig
            globalReminderViewDelegate = GlobalReminderViewDelegate(
                lifecycleOwner = adapter.lifecycleOwner,
                rootView = cardViewItem.customContentRoot
            ).apply {
                title.hide()
                customTimeAdd.show()
                customTimeAdd.setOnClickListener(CustomTimeAddClickListener(this@ReminderPromotionViewHolder, cardConfig))
            }
            // The card data must be GlobalReminderState.DataLoaded, or this cast throws.
            globalReminderViewDelegate.renderViewState(cardConfig.data as GlobalReminderState.DataLoaded)
        }
    }
}
