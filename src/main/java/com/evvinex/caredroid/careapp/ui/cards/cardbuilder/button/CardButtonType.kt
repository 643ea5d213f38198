/*
 * Abstract base type that each concrete card button kind must subclass.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button

abstract class CardButtonType
