/*
 * Mutable button fields: type and text throw if read before they are set, and icon starts at 0.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button

class CardButtonBuilder {
    lateinit var type: CardButtonType
    lateinit var text: String
    var icon: Int = 0
}
