/*
 * Wraps a ViewState as a card's embedded content, with equality decided by that state.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded

import com.talmetec.amalia.core.ViewState

data class EmbeddedContent(
    val state: ViewState
)
