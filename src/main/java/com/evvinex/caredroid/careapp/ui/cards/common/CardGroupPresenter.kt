/*
 * Merges the card emissions of several lazily created presenters so one view shows them as a
 * single card list. Binding a lifecycle owner resolves each inner presenter, registers it in a
 * shared PresenterRepository and binds it. Each state that presenter emits updates the repository,
 * then the flattened list of all cards is pushed, or a dismiss state when none remain. Card
 * actions, appearances and view events travel back through the repository to the presenter that
 * produced the card.
 */
package com.evvinex.caredroid.careapp.ui.cards.common

import androidx.lifecycle.LifecycleOwner
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.modules.dashboard.PresenterRepository
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import kotlin.Lazy

/**
 * In some cases, one view may need to display several view items coming from several presenter
 * This presenter allow to group emission of each presenter to be handle in your view as DisplayCard or DismissCard
 */
open class CardGroupPresenter(
    val groupOwnerId: String,
    vararg val presenters: Lazy<BasePresenter>
) : BaseCareDroidPresenter(), CardConfigEmitter {

    override val cardOwnerId: String
        get() = groupOwnerId

    override val analyticsProvider: CardConfigAnalyticsProvider?
        get() = null

    val presenterRepository = PresenterRepository(false)

    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig) {
        super<CardConfigEmitter>.appendToWidgetAnalytics(widgetProperties, cardConfig)
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)

        // Cleared first because this runs for each new lifecycle owner; otherwise emitters and
        // cards from an earlier binding would stay in the flattened list.
        presenterRepository.clearAll()

        presenters.forEach { presenter ->
            val presenterValue = presenter.value
            // The cast throws if an inner presenter is not a CardConfigEmitter; each one is
            // registered under its own cardOwnerId with the key "default".
            presenterRepository.addCardEmitter((presenterValue as CardConfigEmitter).cardOwnerId, "default", presenterValue)
            presenterValue.bind(owner) { viewDataEvent ->
                when (viewDataEvent) {
                    is CardViewItemState.DisplayCard -> {
                        val cardConfig = viewDataEvent.cardConfig
                        // Marks the card as belonging to this group before it is stored, as is
                        // done for every card of DisplayCards below.
                        cardConfig.transientConfig.groupOwnerId = groupOwnerId
                        presenterRepository.replaceCardConfig(cardConfig)
                    }
                    is CardViewItemState.DismissCard -> {
                        presenterRepository.removeAllCardConfigsByOwnerIdIfExists(viewDataEvent.id)
                    }
                    is CardViewItemState.DisplayCards -> {
                        viewDataEvent.cardConfigs.forEach {
                            it.transientConfig.groupOwnerId = groupOwnerId
                        }
                        presenterRepository.replaceCardConfigsByOwner(viewDataEvent.cardConfigs)
                    }
                    is CardViewItemState.DismissCards -> {
                        presenterRepository.removeAllCardConfigsByAuxiliaryId(viewDataEvent.cardConfigs)
                    }
                    else -> {
                        // Any state other than these four card states throws inside the inner
                        // presenter's bind callback.
                        throw IllegalStateException("Unable to handle state emitted by presenter")
                    }
                }

                // Rebuilt from every owner on each emission, so one presenter's update re-pushes
                // all cards; owners holding 2 and 3 cards give a 5-card list.
                val cards = presenterRepository.ownerIdToCardListMap.values.flatten().toMutableList()
                if (cards.isNullOrEmpty()) {
                    this.pushDismissCardState()
                } else {
                    this.pushDisplayCardState(cards)
                }
            }
        }
    }

    override fun onCardConfigAction(cardId: Int, viewEvent: CardViewItemEvent) {
        // Routes the action to the presenter that emitted this card; the cast throws if that
        // presenter is not a CardConfigEmitter.
        val emitter = presenterRepository.presenterForCardConfig(viewEvent.cardConfig) as CardConfigEmitter
        emitter.onCardConfigAction(cardId, viewEvent)
    }

    override fun onCardConfigDidAppear(cardId: Int, cardConfig: CardConfig) {
        val emitter = presenterRepository.presenterForCardConfig(cardConfig) as CardConfigEmitter
        emitter.onCardConfigDidAppear(cardId, cardConfig)
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is CardViewItemEvent) {
            // Non-card view events are dropped here rather than forwarded.
            presenterRepository.presenterForCardConfig(event.cardConfig).onViewEvent(event)
        }
    }

}
