/*
 * Events raised by a reminder-promotion card, each carrying the card's config through the shared
 * card event type.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

sealed class ReminderPromotionViewEvent(config: CardConfig) : CardViewItemEvent(config) {
    // Custom reminder button clicked
    class CustomReminderClicked(cardConfig: CardConfig) : ReminderPromotionViewEvent(cardConfig)
}
