/*
 * Turns a click on the custom time button into a view event. The card config fixed at construction
 * is wrapped and pushed through the holder, whichever view was clicked, so a holder rebound to
 * another card needs a new listener.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import android.view.View
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder

/**
 * The "add a custom time" button of the reminder promotion card: it reports the click as a
 * [ReminderPromotionViewEvent.CustomReminderClicked] of [cardConfig] through the card's view
 * holder, so the list attaches its module data on the way to the presenter.
 */
internal class CustomTimeAddClickListener(val holder: BaseRecyclerViewHolder, val cardConfig: CardConfig) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.pushEvent(ReminderPromotionViewEvent.CustomReminderClicked(cardConfig))
    }
}
