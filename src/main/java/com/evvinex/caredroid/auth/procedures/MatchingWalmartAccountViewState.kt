/*
 * Outcomes of the Walmart account check: a match with the EvviNex email, no match, or a failure
 * with a display message.
 */
package com.evvinex.caredroid.auth.procedures

import com.talmetec.amalia.core.ViewState

sealed class MatchingWalmartAccountViewState : ViewState {
  class MatchingWalmartAccountFound(val email: String): MatchingWalmartAccountViewState()
  object NoMatchingWalmartAccountFound: MatchingWalmartAccountViewState()
  class FailedToCheckForMatchingAccount(val errorMessage: String): MatchingWalmartAccountViewState()
}
