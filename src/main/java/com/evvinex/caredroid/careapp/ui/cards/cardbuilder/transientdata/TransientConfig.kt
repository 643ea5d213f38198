/*
 * Carries mutable per-card display state: the card's expansion and the id of the group that owns
 * it.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.transientdata

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.CardExpansion

class TransientConfig(var expansion: CardExpansion) {

    /**
     * To identify which card group the card belongs to
     */
    var groupOwnerId: String? = null

    /**
     * Only expansion is compared; groupOwnerId is left out of equals, hashCode and toString, so
     * setting it never changes equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransientConfig) return false

        if (expansion != other.expansion) return false

        return true
    }

    override fun hashCode(): Int {
        return expansion.hashCode()
    }

    override fun toString(): String {
        return "TransientConfig(expansion=$expansion)"
    }

}
