/*
 * Mutable icon and tint ids that stay null until they are set.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.icon

class CardIconBuilder {
    var id: Int? = null
    var tintId: Int? = null
}
