/*
 * Overlay text with a reveal color and optional icon and tint ids; only the two strings are
 * read-only.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.overlay

data class CardOverlay(
    val subheader: String,
    val headline: String,
    var revealColorId: Int,
    var icon: Int?,
    var iconTint: Int?
)
