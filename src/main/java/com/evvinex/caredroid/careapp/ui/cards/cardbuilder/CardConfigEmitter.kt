/*
 * Default analytics behaviour for card sources: appearance and action callbacks are forwarded to
 * the optional analyticsProvider, with appendToWidgetAnalytics passed as the hook for extra
 * properties. When no provider is set, nothing is tracked.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent

interface CardConfigEmitter : CardConfigAnalytics {
    val cardOwnerId: String

    override fun onCardConfigDidAppear(position: Int, cardConfig: CardConfig) {
        analyticsProvider?.trackCardConfigViewed(position, cardConfig) { widgetProperties, cfg ->
            appendToWidgetAnalytics(widgetProperties, cfg)
        }
    }

    override fun onCardConfigAction(position: Int, event: CardViewItemEvent) {
        analyticsProvider?.trackCardConfigButtonClicked(position, event) { widgetProperties, cfg ->
            appendToWidgetAnalytics(widgetProperties, cfg)
        }
    }

    /**
     * Empty by default, so only the provider's shared widget fields are sent.
     */
    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig) {
        // Can be overridden by the feature
    }
}
