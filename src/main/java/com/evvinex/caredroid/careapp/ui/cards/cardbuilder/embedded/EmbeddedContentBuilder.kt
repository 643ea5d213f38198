/*
 * Mutable holder whose state throws if it is read before being assigned.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.embedded

import com.talmetec.amalia.core.ViewState

class EmbeddedContentBuilder {
    lateinit var state: ViewState
}
