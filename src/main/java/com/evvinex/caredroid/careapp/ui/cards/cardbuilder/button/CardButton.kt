/*
 * Immutable card button description holding its type, label text and icon id.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button

data class CardButton(
    val type: CardButtonType,
    val text: String,
    val icon: Int
)
