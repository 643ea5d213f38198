/*
 * Optional icon and tint ids, both null by default and reassignable after construction.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.icon

data class CardIcon(
    var id: Int? = null,
    var tintId: Int? = null
)
