package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import androidx.annotation.DrawableRes
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButton
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded.EmbeddedContent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.icon.CardIcon
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.overlay.CardOverlay
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.transientdata.TransientConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.type.CardType
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * This class represents a Card, used by the CardBuilder. It includes all the parameters needed to populate a card and define the behaviour (such as the buttons).
 *
 * Two Ids are used by this class:
 * - ownerId: this is the ID of the owner of the card.
 * - auxiliaryID: this is the aux ID of the card. It is used as [diffId] to make the diff between 2 CardConfig.
 *
 */
data class CardConfig(
    val ownerId: String,
    val auxiliaryId: String,
    val type: CardType,
    val icon: CardIcon?,
    val subheading: String?,
    val headline: String?,
    @DrawableRes val bannerId: Int?,
    @DrawableRes val bannerVectorId: Int?,
    val body: String?,
    val buttons: List<CardButton>,
    val overlays: List<CardOverlay>,
    val data: Any?,
    val embeddedContent: EmbeddedContent,
    val transientConfig: TransientConfig
) : DiffItem {
    /**
     * The diff identity comes only from auxiliaryId, so two configs with the same auxiliaryId are
     * treated as the same item even if their ownerId differs. Keep auxiliaryId unique within one
     * list, or the diff will merge or misplace cards.
     */
    override val diffId: String = auxiliaryId
}
