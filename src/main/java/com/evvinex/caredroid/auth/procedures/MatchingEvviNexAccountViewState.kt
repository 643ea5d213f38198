/*
 * Outcomes of the EvviNex account check: a match with email and formatted registration date, no
 * match, or a failure with a display message.
 */
package com.evvinex.caredroid.auth.procedures

import com.talmetec.amalia.core.ViewState

sealed class MatchingEvviNexAccountViewState : ViewState {
  class MatchingEvviNexAccountFound(val email: String, val registeredOnDate: String): MatchingEvviNexAccountViewState()
  object NoMatchingEvviNexAccountFound: MatchingEvviNexAccountViewState()
  class FailedToCheckForMatchingAccount(val errorMessage: String): MatchingEvviNexAccountViewState()
}
