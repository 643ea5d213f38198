/*
 * Renders a single card outside a list. A DisplayCard state shows the root view, wraps it in a
 * CardViewItem and wires its buttons, content area and expansion toggle so each one pushes a card
 * event; DismissCard only hides the root. Every card event gets this delegate's moduleData
 * attached before it is pushed. The last displayed config is kept so that NewVisibleItemsDetected
 * fires only when the card's ownerId changes. Subclasses can act after each render through
 * onCardRendered, and an optional layout id adds custom content once, at construction.
 */
package com.evvinex.caredroid.careapp.amalia.ui

import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.transition.hide
import androidx.transition.inflate
import androidx.transition.show
import com.evvinex.caredroid.amalia.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent
import com.walmart.caredroid.R

open class SimpleCardViewDelegate(
    lifecycleOwner: LifecycleOwner,
    cardViewParent: View,
    @LayoutRes customUiResourceId: Int?
) : BaseCaredroidViewDelegate(lifecycleOwner, cardViewParent) {

    /**
     * The last config shown, used only to compare owners between renders; null until the first
     * DisplayCard.
     */
    private var previousCardConfig: CardConfig? = null

    init {
        // When a layout id is given, it is inflated straight into the custom content FrameLayout
        // (attachToRoot is true); a null id leaves that container empty.
        customUiResourceId?.let {
            val customContentRoot = findViewById<FrameLayout>(R.id.card_design_playground_custom_content_root)
            context.inflate<View>(it, customContentRoot, true)
        }
    }

    override fun renderViewState(state: ViewState) {
        when (state) {
            is CardViewItemState.DisplayCard -> {
                val config = state.cardConfig
                rootView.show()
                // A new CardViewItem is built over the same rootView on every DisplayCard, so each
                // setOnClickListener below replaces the listener from the previous render.
                val cardItem = CardViewItem(config, rootView)
                cardItem.run {
                    // The listeners read cardItem.cardConfig and moduleData when clicked, not when
                    // wired.
                    primaryBtn.setOnClickListener {
                        pushEventWithModuleData(
                            CardViewItemEvent.PrimaryButtonClicked(cardItem.cardConfig),
                            this@SimpleCardViewDelegate.moduleData
                        )
                    }
                    secondaryBtn.setOnClickListener {
                        pushEventWithModuleData(
                            CardViewItemEvent.SecondaryButtonClicked(cardItem.cardConfig),
                            this@SimpleCardViewDelegate.moduleData
                        )
                    }
                    cardRootClickable.setOnClickListener {
                        pushEventWithModuleData(
                            CardViewItemEvent.ContentClicked(cardItem.cardConfig),
                            this@SimpleCardViewDelegate.moduleData
                        )
                    }
                    externalToggleExpansionListener = object : CardViewItem.OnToggleExpansionListener {
                        override fun onExpansionToggled(shown: Boolean) {
                            // Just pass it forward.
                            pushEventWithModuleData(
                                CardViewItemEvent.ExpansionToggled(cardItem.cardConfig, shown),
                                this@SimpleCardViewDelegate.moduleData
                            )
                        }
                    }
                }

                // Report the card as newly visible when its owner differs from the previous card's.
                if (previousCardConfig?.ownerId != config.ownerId) {
                    // On the first DisplayCard, previousCardConfig is null, so this fires unless
                    // ownerId is itself null.
                    pushEvent(AmaliaCommonEvent.NewVisibleItemsDetected(setOf(config)))
                }

                // Called after the listeners are wired and any visibility event is pushed.
                this.onCardRendered(cardItem)

                // Stored only after the comparison, so the next render compares against this card.
                previousCardConfig = config
            }
            is CardViewItemState.DismissCard -> {
                // previousCardConfig is not cleared here, so showing the same owner again after a
                // dismiss does not report it as newly visible.
                rootView.hide()
            }
        }
    }

    /**
     * moduleData is lateinit on the event, so it is set before pushing; otherwise any reader of it
     * would throw.
     */
    private fun pushEventWithModuleData(event: CardViewItemEvent, moduleData: AmaliaModuleData) {
        event.moduleData = moduleData
        super.pushEvent(event)
    }

    open fun onCardRendered(cardItem: CardViewItem) { }

}
