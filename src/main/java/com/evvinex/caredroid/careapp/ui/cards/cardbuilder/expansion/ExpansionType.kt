/*
 * Base for expansion states; None is its own complement and uses 0, the null resource id, for both
 * its text and drawable.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion

abstract class ExpansionType {
    abstract val complement: ExpansionType
    abstract val textId: Int
    abstract val drawableId: Int

    object None : ExpansionType() {
        override val complement: ExpansionType = None
        override val textId: Int get() = 0
        override val drawableId: Int get() = 0
    }
}
