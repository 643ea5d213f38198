package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent

/**
 * Used to handle all analytic event for the card.
 */
interface CardConfigAnalytics {

    /**
     * Called when card config did appear
     * When view holder is binded, a card config did appear
     */
    fun onCardConfigDidAppear(position: Int, cardConfig: CardConfig)

    /**
     * Called when the user acts on a card config
     */
    fun onCardConfigAction(position: Int, event: CardViewItemEvent)

    /**
     * Called when we need to append properties to widget
     */
    fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig)

    /**
     * This is nullable. When it is null, the default CardConfigEmitter methods skip all tracking
     * silently.
     */
    val analyticsProvider: CardConfigAnalyticsProvider?
}
