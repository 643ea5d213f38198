/*
 * View state carrying the id-to-text conditions map for rendering.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import com.talmetec.amalia.core.ViewState

sealed class ConditionsCardViewState : ViewState {
    data class ConditionsState(val conditions: Map<String, String>) : ConditionsCardViewState()
}
