/*
 * Events the streak card sends to its presenter; RefreshStreaksClicked carries the card's config
 * and starts an adherence sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

sealed class AdherenceStreakViewEvent(cardConfig: CardConfig) : CardViewItemEvent(cardConfig) {
    class RefreshStreaksClicked(cardConfig: CardConfig) : AdherenceStreakViewEvent(cardConfig)
}
