package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

/**
 * Acts only as a namespace: of the nested states, one displays the card and three dismiss it by
 * id.
 */
class ReminderPromotionViewState {
    class ReminderTaskStarted(card: CardConfig) : CardViewItemState.DisplayCard(card)

    class ReminderTaskDismissed(override val id: String) : CardViewItemState.DismissCard(id)

    class ReminderTaskFinished(override val id: String, isSuccessful: Boolean) : CardViewItemState.DismissCard(id)

    class ReminderTaskObsolete(override val id: String) : CardViewItemState.DismissCard(id)
}
