/*
 * Trades a single-use token for the user's email, account flag and auth token through the auth
 * API. The email and token are saved in the pre-auth helper before success is reported. Exceptions
 * are caught: an invalid-token exception passes on its own message and flag. Any other exception
 * is reported and becomes a generic localized message with the flag set to false.
 */
package com.evvinex.caredroid.auth.procedures

import android.content.Context
import androidx.transition.reportWallyAuthFailure
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.errors.auth.InvalidSingleUseTokenException
import com.evvinex.caredroid.service.api.AuthApi
import com.talmetec.amalia.core.ViewState

class ExchangeSingleUseTokenForAuthTokenProcedure(
        private val context: Context,
        private val singleUseToken: String,
        private val authApi: AuthApi,
        private val preAuthCredentialHelper: PreAuthCredentialHelper
) {

    suspend operator fun invoke(): ViewState {
        try {
            val details = authApi.exchangeSingleUseToken(singleUseToken)
            // Missing user details throw here, before anything is saved, and land in the generic
            // failure branch.
            val email = details.userDetails!!.email
            val walmartUser = details.hasWalmartAccount
            val authToken = details.userDetails!!.evvinexAuthToken
            preAuthCredentialHelper.saveEvviNexEmail(email)
            preAuthCredentialHelper.saveEvviNexToken(authToken)
            return ExchangeSingleUseTokenViewState.TokenExchangeSuccessful(email, walmartUser, authToken)
        } catch (e: Exception) {
            return if (e is InvalidSingleUseTokenException) {
                ExchangeSingleUseTokenViewState.FailedToExchangeSingleUseToken(e.userReadableMessage, e.alreadyWalmartUser)
            } else {
                // Nope. Do not proceed.
                reportWallyAuthFailure(IllegalStateException("Failed to check for existing evvinex account. Unable to continue in flow.", e))
                ExchangeSingleUseTokenViewState.FailedToExchangeSingleUseToken(context.getString(R.string.module_auth_errors_single_use_token_invalid_token), false)
            }
        }
    }
}
