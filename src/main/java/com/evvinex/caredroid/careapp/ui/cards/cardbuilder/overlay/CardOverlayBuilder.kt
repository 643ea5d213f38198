/*
 * Mutable overlay fields: the strings throw if read unset, revealColorId starts at -1, and the
 * icon ids start null.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.overlay

class CardOverlayBuilder {
    lateinit var subheader: String
    lateinit var headline: String
    var revealColorId: Int = -1
    var icon: Int? = null
    var iconTint: Int? = null
}
