/*
 * Lambda-typed action that, when invoked on an embedded content builder, sets its state to the
 * outer action's embedded state.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded.EmbeddedContentBuilder

class BuildCardConfigEmbeddedStateAction(
        private val outer: BuildCardConfigAction
) : (EmbeddedContentBuilder) -> Unit {
    override fun invoke(ecb: EmbeddedContentBuilder) {
        ecb.state = outer.embeddedState
    }
}
