/*
 * Enumerates card parts; ExpansionTargets groups some of them as expansion targets.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.item

enum class CardItem {
    Subheading,
    Icon,
    Banner,
    Headline,
    Body,
    CustomContent,
    Buttons
}
