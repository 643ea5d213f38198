/*
 * Fixed sets of card items that an expansion acts on: custom content alone, custom content plus
 * buttons, or an empty array.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.item.CardItem

sealed class ExpansionTargets(
    val cardItems: Array<CardItem>
) {
    object CustomContent : ExpansionTargets(arrayOf(CardItem.CustomContent))
    object CustomContentAndBelow : ExpansionTargets(arrayOf(CardItem.CustomContent, CardItem.Buttons))
    object None : ExpansionTargets(arrayOf())
}
