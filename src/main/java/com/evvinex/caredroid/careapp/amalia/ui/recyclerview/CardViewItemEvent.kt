/*
 * Card interaction events, each carrying the CardConfig it refers to and the inherited lateinit
 * moduleData. ExpansionToggled adds the new shown flag, and CustomContentEvent wraps an inner
 * ViewEvent from custom card content. Each subclass is open, so it can be specialised further.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewEvent

open class CardViewItemEvent(
    cardConfig: CardConfig
) : BaseCardViewItemEvent(cardConfig) {

    open class PrimaryButtonClicked(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)

    open class SecondaryButtonClicked(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)

    open class CustomContentEvent(cardConfig: CardConfig, val customContentEvent: ViewEvent) : CardViewItemEvent(cardConfig)

    open class OverlayIsDone(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)

    open class ExpansionToggled(cardConfig: CardConfig, val shown: Boolean) : CardViewItemEvent(cardConfig)

    open class ContentClicked(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)
}
