/*
 * Pairs an expansion state with the card items it applies to.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion

data class CardExpansion(
    val type: ExpansionType,
    val targets: ExpansionTargets
)
