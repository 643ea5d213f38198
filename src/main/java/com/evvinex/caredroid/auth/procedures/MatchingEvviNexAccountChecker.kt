/*
 * Asks the auth API whether the held Walmart credentials match an existing EvviNex account and
 * turns the reply, or any failure, into a MatchingEvviNexAccountViewState. A match is reported
 * only when the reply carries an account creation timestamp and the user has no wellness account;
 * every other reply means no match. Exceptions never escape invoke: each kind is mapped to a
 * state, and unexpected ones are also reported.
 */
package com.evvinex.caredroid.auth.procedures

import androidx.transition.reportWallyAuthFailure
import android.content.Context
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.procedures.MatchingEvviNexAccountViewState.FailedToCheckForMatchingAccount
import com.evvinex.caredroid.auth.procedures.MatchingEvviNexAccountViewState.MatchingEvviNexAccountFound
import com.evvinex.caredroid.auth.procedures.MatchingEvviNexAccountViewState.NoMatchingEvviNexAccountFound
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.errors.auth.EvviNexMatchingAccountException
import com.evvinex.caredroid.errors.auth.ValidateAuthTokenException
import com.evvinex.caredroid.service.api.AuthApi
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewState

class MatchingEvviNexAccountChecker(val context: Context, val walmartAuthCredentials: WalmartAuthCredentials, val authApi: AuthApi) {
  suspend operator fun invoke(): ViewState {
    return try {
      // A null customerAccountDetails makes the !! below throw NullPointerException, which lands
      // in the else branch, so it is reported and shown the generic message.
      val matchingEvviNexAccountResponse = authApi.checkForMatchingEvviNexAccount(walmartAuthCredentials)
      /*
        `accountCreationDate` is null when the response has no `user` or the `user`s
        `accountCreatedAtTimestamp` from the `matchingEvviNexAccountResponse` response is null.
      */
      val email = matchingEvviNexAccountResponse.customerAccountDetails!!.email
      val accountCreationDate = matchingEvviNexAccountResponse.user?.accountCreatedAtTimestamp?.let { accountCreatedAtTimestamp ->
        DateUtils.formatDateByCulture(DateUtils.getDateTimeFromTimestamp(accountCreatedAtTimestamp))
      }
      // A missing user counts as having no wellness account.
      val hasWellnessAccount = matchingEvviNexAccountResponse.user?.hasWellnessAccount ?: false

      // For example, a timestamp present with hasWellnessAccount false gives a match, while
      // hasWellnessAccount true gives no match even when a date exists.
      if (accountCreationDate != null && !hasWellnessAccount) {
        MatchingEvviNexAccountFound(email, accountCreationDate)
      } else {
        NoMatchingEvviNexAccountFound
      }
    } catch (exception: Exception) {
      when {
        // A token validation failure is not shown as an error; the flow carries on as if no
        // account matched.
        exception is ValidateAuthTokenException -> {
          NoMatchingEvviNexAccountFound
        }
        exception is EvviNexMatchingAccountException -> {
          // accountViolation is checked before offline, so an exception with both set shows its
          // own message rather than the connectivity string.
          if (exception.accountViolation) {
            FailedToCheckForMatchingAccount(exception.userReadableMessage)
          } else if (exception.offline) {
            FailedToCheckForMatchingAccount(context.getString(R.string.error_check_internet))
          } else {
            FailedToCheckForMatchingAccount(exception.userReadableMessage)
          }
        }
        else -> {
          // The original exception is kept as the cause so the report carries its stack trace.
          val wallyException = IllegalStateException("Failed to check for existing evvinex account. Unable to continue in flow.", exception)
          reportWallyAuthFailure(wallyException)
          val errorMessage = context.getString(R.string.module_auth_error_failed_existing_evvinex_account_check)
          FailedToCheckForMatchingAccount(errorMessage)
        }
      }
    }
  }
}
