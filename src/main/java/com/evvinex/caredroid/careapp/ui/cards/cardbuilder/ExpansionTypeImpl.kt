/*
 * Supplies the two concrete expansion states. Each names the other as its complement, so toggling
 * flips between them, and each gives the Android drawable and string resource ids for its control.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.ExpansionType
import com.walmart.caredroid.R

sealed class ExpansionTypeImpl : ExpansionType() {
    object Show : ExpansionTypeImpl() {
        override val complement: ExpansionType = Hide
        /**
         * These getters return the same resource id on every access.
         */
        override val drawableId: Int get() = R.drawable.icon_expand
        override val textId: Int get() = R.string.val_card_design_expansion_show
    }

    object Hide : ExpansionTypeImpl() {
        override val complement: ExpansionType = Show
        override val drawableId: Int get() = R.drawable.icon_collapse
        override val textId: Int get() = R.string.val_card_design_expansion_hide
    }
}
