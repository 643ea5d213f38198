/*
 * Mutable holder whose type and targets throw if read before they are assigned.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion

class CardExpansionBuilder {
    lateinit var type: ExpansionType
    lateinit var targets: ExpansionTargets
}
