/*
 * View states that ask a card list to show or dismiss one card or a batch of cards; a single
 * dismissal carries only an id.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewState

open class CardViewItemState : ViewState {
    open class DisplayCard(val cardConfig: CardConfig) : CardViewItemState()
    open class DismissCard(open val id: String) : CardViewItemState()
    class DisplayCards(val cardConfigs: MutableList<CardConfig>) : CardViewItemState()
    class DismissCards(val cardConfigs: MutableList<CardConfig>) : CardViewItemState()
}
