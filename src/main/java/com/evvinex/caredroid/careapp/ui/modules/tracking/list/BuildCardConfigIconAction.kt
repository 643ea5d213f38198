/*
 * Lambda-typed action that sets a card icon builder's id to the icon resource of the tracker held
 * in the outer action's embedded state.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.icon.CardIconBuilder

class BuildCardConfigIconAction(
        private val outer: BuildCardConfigAction
) : (CardIconBuilder) -> Unit {
    override fun invoke(cardIconBuilder: CardIconBuilder) {
        cardIconBuilder.id = outer.embeddedState.tracker.mIconResId
    }
}
