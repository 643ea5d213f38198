/*
 * Defines the fixed set of card styles as singleton objects that share one base. Every style has a
 * white background, and its elevation comes from getPxAsFloat(4). All styles except
 * GreyNoRoundCorner also take their corner radius from getPxAsFloat(4). The styles differ mainly
 * in the subheading color resource. GreyNoRoundCorner additionally sets the corner radius to zero.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import androidx.annotation.ColorRes
import androidx.transition.getPx
import androidx.transition.getPxAsFloat
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.type.CardType
import com.walmart.caredroid.R

/**
 * List of [CardType], based on the different value of color for subheading.
 */
sealed class CardTypeImpl : CardType() {

    /**
     * This is the default subheading color; Standard inherits it unchanged, so it shows the same
     * subheading color as Primary.
     */
    override val subheadingColor
        @ColorRes get() = R.color.color_primary

    override val cornerRadius: Float = getPxAsFloat(4)

    init {
        getPx(4)
    }

    override val elevation = getPxAsFloat(4)

    override val backgroundColor = R.color.pure_white

    // region Generic Card Colors
    object Red : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.red100
    }

    object Pink : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.pink100
    }

    object Dandelion : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.orange100
    }

    object Green : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.green100
    }

    object Purple : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.purple100
    }

    object Grey : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.color_on_surface_variant
    }

    object Primary : CardTypeImpl() {
        override val subheadingColor
            @ColorRes get() = R.color.color_primary
    }

    object GreyNoRoundCorner : CardTypeImpl() {
        /**
         * Only the radius is overridden; elevation and background still come from the base class.
         */
        override val cornerRadius: Float = 0f

        override val subheadingColor
            @ColorRes get() = R.color.color_on_surface_variant
    }

    object Standard : CardTypeImpl()

    // endregion
}
