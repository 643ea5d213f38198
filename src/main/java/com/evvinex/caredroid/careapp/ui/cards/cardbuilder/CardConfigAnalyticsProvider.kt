/*
 * Builds and sends widget analytics events for cards: a "Widget viewed" event when a card is shown
 * and a "Widget tapped" event when a button or the card content is clicked. Each method starts a
 * fresh Analytics builder and sets its event title. It then attaches the widget name, type,
 * category and source held in the mutable constructor properties, plus a one-based rank. An
 * optional callback may add card-specific properties before the event is tracked.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics

class CardConfigAnalyticsProvider(var widgetType: String, var widgetCategory: String, var widgetName: String, var source: String) {

    fun trackCardConfigViewed(position: Int, cardConfig: CardConfig, appendWidgetProperties: ((AnalyticsProperty.WidgetProperties, CardConfig) -> Unit)?) {
        val builder = Analytics.builder()
        builder.mEvent.mTitle = "Widget viewed"

        // The rank is one-based, so position 0 is sent as 1; the callback runs after the shared
        // fields are set and before trackEvent, so it can add to them.
        AnalyticsProperty.WidgetProperties(builder)
            .widgetName(widgetName)
            .customProperty("Widget type", widgetType)
            .widgetCategory(widgetCategory)
            .customProperty("Widget rank", position + 1)
            .customProperty("Source", source)
            .also { properties ->
                appendWidgetProperties?.invoke(properties, cardConfig)
            }.trackEvent()
    }

    fun trackCardConfigButtonClicked(
        position: Int,
        event: CardViewItemEvent,
        appendWidgetProperties: ((AnalyticsProperty.WidgetProperties, CardConfig) -> Unit)?
    ) {
        // Content clicks are reported as a Primary action; any other event type yields null, and
        // then no event is sent at all.
        val action = when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> "Primary"
            is CardViewItemEvent.SecondaryButtonClicked -> "Secondary"
            is CardViewItemEvent.ContentClicked -> "Primary"
            else -> null
        }
        action?.let {
            val builder = Analytics.builder()
            builder.mEvent.mTitle = "Widget tapped"

            AnalyticsProperty.WidgetProperties(builder)
                .customProperty("Action", action)
                .widgetName(widgetName)
                .customProperty("Widget type", widgetType)
                .widgetCategory(widgetCategory)
                .customProperty("Widget rank", position + 1)
                .customProperty("Source", source)
                .also { properties ->
                    appendWidgetProperties?.invoke(properties, event.cardConfig)
                }.trackEvent()
        }
    }
}
