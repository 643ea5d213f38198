package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButton
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded.EmbeddedContent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded.EmbeddedContentBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded.EmptyEmbeddedContent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.CardExpansion
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.CardExpansionBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.ExpansionType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.icon.CardIcon
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.icon.CardIconBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.overlay.CardOverlay
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.overlay.CardOverlayBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.type.CardType

/**
 * Mutable builder used to describe a card; the block functions below replace or append one part
 * each.
 */
class CardBuilder {

    /**
     * The type of this card.
     */
    var type: CardType? = null

    /**
     * The owner ID of this card.
     */
    var ownerId: String? = null

    /**
     * The auxiliary ID of this card.
     */
    var auxiliaryId: String? = null

    /**
     * The headline of this card.
     */
    var headline: String? = null

    /**
     * The subheading of this card.
     */
    var subheading: String? = null

    /**
     * The icon of this card.
     */
    var icon: CardIcon? = null

    /**
     * The vector ID for the banner image of this card.
     */
    var bannerVectorId: Int? = null

    /**
     * The body of this card.
     */
    var body: String? = null

    /**
     * The data associated with this card.
     */
    var data: Any? = null

    /**
     * The buttons of this card.
     */
    internal var buttons = mutableListOf<CardButton>()

    /**
     * The overlays of this card.
     */
    internal var overlays = mutableListOf<CardOverlay>()

    /**
     * The custom embedded content of this card.
     */
    internal var embeddedContent: EmbeddedContent = EmptyEmbeddedContent

    /**
     * The expansion instructions of this card.
     */
    internal var expansion: CardExpansion = CardExpansion(
        ExpansionType.None,
        ExpansionTargets.None
    )

    /**
     * Replaces any previous expansion; only the builder's type and targets are kept.
     */
    fun expansion(block: CardExpansionBuilder.() -> Unit) {
        this.expansion = with(CardExpansionBuilder()) {
            block()
            return@with CardExpansion(
                type,
                targets
            )
        }
    }

    /**
     * Each call replaces the previous icon.
     */
    fun icon(block: CardIconBuilder.() -> Unit) {
        this.icon = with(CardIconBuilder()) {
            block()

            return@with CardIcon(
                id,
                tintId
            )
        }
    }

    /**
     * Appends, so calling this repeatedly adds buttons in call order; returns the result of the
     * list add.
     */
    fun button(block: CardButtonBuilder.() -> Unit) = buttons.add(
        with(CardButtonBuilder()) {
            block()

            return@with CardButton(
                type,
                text,
                icon = icon
            )
        }
    )

    /**
     * Replaces any previous embedded content; only the builder's state is kept.
     */
    fun embeddedContent(block: EmbeddedContentBuilder.() -> Unit) {
        this.embeddedContent = with(EmbeddedContentBuilder()) {
            block()

            return@with EmbeddedContent(state)
        }
    }

    /**
     * Appends an overlay; a reveal colour id of -1 means none was set and makes this throw
     * IllegalStateException.
     */
    fun overlay(block: CardOverlayBuilder.() -> Unit) = overlays.add(
        with(CardOverlayBuilder()) {
            block()

            if (revealColorId == -1) {
                throw IllegalStateException("Must specify reveal colour!")
            }

            return@with CardOverlay(
                subheader,
                headline,
                revealColorId = revealColorId,
                icon = icon,
                iconTint = iconTint
            )
        }
    )
}
