/*
 * Events the embedded conditions view raises to edit or remove a condition by id.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import com.talmetec.amalia.core.ViewEvent

sealed class ConditionsCardViewEvent : ViewEvent {

    data class ConditionChanged(val id:String,val text: String) : ConditionsCardViewEvent()
    data class RemoveCondition(val id:String): ConditionsCardViewEvent()
}
