/*
 * Asks the auth API, using an EvviNex token, whether a matching Walmart account exists, and
 * returns a MatchingWalmartAccountViewState. On a successful reply the email is saved through
 * PreAuthCredentialHelper before the outcome is chosen, whether or not a Walmart account exists.
 * Each invoke overwrites cachedState with its result and then returns it. Failures never
 * propagate; they become FailedToCheckForMatchingAccount with a message chosen by connectivity
 * first, then token validity.
 */
package com.evvinex.caredroid.auth.procedures

import android.content.Context
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.auth.procedures.MatchingWalmartAccountViewState.FailedToCheckForMatchingAccount
import com.evvinex.caredroid.auth.procedures.MatchingWalmartAccountViewState.MatchingWalmartAccountFound
import com.evvinex.caredroid.auth.procedures.MatchingWalmartAccountViewState.NoMatchingWalmartAccountFound
import com.evvinex.caredroid.errors.auth.ValidateAuthTokenException
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.service.api.AuthApi
import com.talmetec.amalia.core.ViewState

class MatchingWalmartAccountChecker(private val context: Context, private val authApi: AuthApi, private val preAuthCredentialHelper: PreAuthCredentialHelper, private val evvinexToken: String) {
  // We cache the state exposed by this procedure in this cachedState property.
  private var cachedState: ViewState? = null

  suspend operator fun invoke(): ViewState {
    cachedState = checkForMatchingWalmartAccount()

    return cachedState!!
  }

  private suspend fun checkForMatchingWalmartAccount(): ViewState {
    return try {
      val matchingWalmartAccountResponse = authApi.checkForMatchingWalmartAccount(evvinexToken)
      // A null userDetails throws here, so nothing is saved and the catch returns a failure state.
      val email = matchingWalmartAccountResponse.userDetails!!.email
      val hasWalmartAccount = matchingWalmartAccountResponse.hasWalmartAccount

      preAuthCredentialHelper.saveEvviNexEmail(email)

      if (hasWalmartAccount) {
        MatchingWalmartAccountFound(email)
      } else {
        NoMatchingWalmartAccountFound
      }
    } catch (exception: Exception) {
      when {
        // Connectivity is read when the catch runs, not taken from the exception, and it wins over
        // the token check, so an invalid token while offline still shows the connectivity message.
        NetworkController.getInstance().isOffline()     -> FailedToCheckForMatchingAccount(context.getString(R.string.error_check_internet))
        exception is ValidateAuthTokenException -> FailedToCheckForMatchingAccount(context.getString(R.string.module_auth_error_evvinex_token_invalid))
        else                          -> FailedToCheckForMatchingAccount(context.getString(R.string.error_something_went_wrong))
      }
    }
  }
}
