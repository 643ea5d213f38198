package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.view.View
import androidx.annotation.LayoutRes
import androidx.transition.hide
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.walmart.caredroid.R

/**
 * A list item that wraps one card config and binds only the parts of the card that changed.
 */
open class CardRecyclerViewItem(val cardConfig: CardConfig) : BaseRecyclerItem(cardConfig) {

    @LayoutRes
    override val layoutRes: Int = R.layout.list_item_card_system

    override fun createViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView, cardConfig)
    }

    /**
     * The listeners are set once per holder and read the config of the currently bound item when
     * clicked, so recycled holders report the right card.
     */
    open class ViewHolder(parentView: View, cardConfig: CardConfig) : BaseRecyclerViewHolder(parentView) {

        open fun bindCustomContent() {}

        /**
         * The config given here is only the first one; bind replaces it on each rebind.
         */
        val cardViewItem: CardViewItem = CardViewItem(cardConfig, parentView).apply {
            primaryBtn.setOnClickListener {
                val config: CardConfig = (this@ViewHolder.adapterItem as CardRecyclerViewItem).cardConfig
                this@ViewHolder.pushEvent(CardViewItemEvent.PrimaryButtonClicked(config))
            }
            secondaryBtn.setOnClickListener {
                val config: CardConfig = (this@ViewHolder.adapterItem as CardRecyclerViewItem).cardConfig
                this@ViewHolder.pushEvent(CardViewItemEvent.SecondaryButtonClicked(config))
            }
            contentClickListener = View.OnClickListener {
                val config: CardConfig = (this@ViewHolder.adapterItem as CardRecyclerViewItem).cardConfig
                this@ViewHolder.pushEvent(CardViewItemEvent.ContentClicked(config))
            }
            cardRootClickable.setOnClickListener(contentClickListener)
            externalToggleExpansionListener = object : CardViewItem.OnToggleExpansionListener {
                // We want to propagate this inner child view event to be handled higher up, we do this
                // by just passing the event along.
                override fun onExpansionToggled(shown: Boolean) {
                    val config: CardConfig = (this@ViewHolder.adapterItem as CardRecyclerViewItem).cardConfig
                    this@ViewHolder.pushEvent(CardViewItemEvent.ExpansionToggled(config, shown))
                }
            }
        }

    }

    /**
     * The binding process is typically two steps:
     *  1. Diff - without touching the views themselves, extract all the cards config data which differs from
     *  what we have, from the newly arrived model which was passed to our current views.
     *  2. Bind data - now with everything which has changed extract.
     */
    override fun bind(holder: BaseRecyclerViewHolder, payloads: List<Any>) {
        with(holder as ViewHolder) {

            val newCardConfig = this@CardRecyclerViewItem.cardConfig
            with(cardViewItem) {
                // A copy is taken first, because the config on the view is replaced below and the
                // old values are still needed for the comparisons.
                val oldCardConfig = cardViewItem.cardConfig.copy()
                if (oldCardConfig != newCardConfig) {
                    // REBIND IF CHANGE IN CARD CONFIG EXISTS!

                    // Update the instance immediately so that other methods can access the up to date changes.
                    cardViewItem.cardConfig = newCardConfig

                    // The expansion button is set to the complement of the current expansion type
                    // before the new card type is applied.
                    if (oldCardConfig.type != newCardConfig.type) {
                        cardViewItem.applyExpansionButton(cardViewItem.currentExpansion.type.complement)
                    }

                    if (oldCardConfig.type != newCardConfig.type) {
                        cardViewItem.applyCardViewType(cardViewItem.cardConfig.type)
                    }

                    if (oldCardConfig.subheading != newCardConfig.subheading) {
                        cardViewItem.applySubheading()
                    }

                    if (oldCardConfig.headline != newCardConfig.headline) {
                        cardViewItem.applyHeadline()
                    }

                    // A change to either banner field applies the banner, so when both change it
                    // is applied twice.
                    if (oldCardConfig.bannerId != newCardConfig.bannerId) {
                        cardViewItem.applyBanner()
                    }

                    if (oldCardConfig.bannerVectorId != newCardConfig.bannerVectorId) {
                        cardViewItem.applyBanner()
                    }

                    if (oldCardConfig.body != newCardConfig.body) {
                        cardViewItem.applyBody()
                    }

                    if (oldCardConfig.icon != newCardConfig.icon) {
                        cardViewItem.applyIcon()
                    }

                    if (oldCardConfig.buttons != newCardConfig.buttons) {
                        cardViewItem.applyButtons()
                    }

                    // Expansion click listeners depend on the transient config, so they are only
                    // set again when it changes.
                    if (oldCardConfig.transientConfig != newCardConfig.transientConfig) {
                        cardViewItem.applyExpansionClickListeners()
                    }

                }
            }

            // Overlay anims
            holder.bindCustomContent()
            // Every bind with overlays clears the overlay root and starts the overlay again, so
            // repeated binds replay it.
            if (newCardConfig.overlays.isNotEmpty()) {
                // Clear any previous overlays before showing them again.
                holder.cardViewItem.overlayRoot.removeAllViews()
                if (holder.cardViewItem.cardConfig.overlays.isNotEmpty()) {
                    // Shows the first overlay over one second, then reports OverlayIsDone with
                    // this item's config.
                    holder.cardViewItem.showOverlay(0, 1_000L) {
                        // Done
                        holder.pushEvent(CardViewItemEvent.OverlayIsDone(newCardConfig))
                    }
                }
            } else {
                // A holder that showed another card's overlays drops them.
                holder.cardViewItem.overlayRoot.removeAllViews()
                holder.cardViewItem.overlayRoot.hide()
            }
        }
    }
}
