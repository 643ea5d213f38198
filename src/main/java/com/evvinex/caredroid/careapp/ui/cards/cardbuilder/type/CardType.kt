/*
 * Declares the corner radius, colours and elevation each concrete card type must supply.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.type

abstract class CardType {

    abstract val cornerRadius: Float
    abstract val subheadingColor: Int
    abstract val elevation: Float
    abstract val backgroundColor: Int

}
