/*
 * The two fixed button types, primary and secondary, visible only within this module.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonType

internal sealed class CardButtonTypeImpl : CardButtonType() {
    internal object Primary : CardButtonTypeImpl()
    internal object Secondary : CardButtonTypeImpl()
}
