/*
 * Decides whether a stored migration token can be reused, and returns one of the credential view
 * states. It requires one specific medications package to be installed, reads the saved token and
 * email from the pre-auth helper, and asks the auth API to validate the token. A valid token is
 * saved again with its email. An already-migrated exception yields the already-migrated state, and
 * any other validation failure yields the invalid state.
 */
package com.evvinex.caredroid.auth.procedures

import android.content.Context
import com.evvinex.caredroid.auth.pref.PreAuthCredentialHelper
import com.evvinex.caredroid.errors.auth.ValidateAuthTokenException
import com.evvinex.caredroid.service.api.AuthApi
import com.talmetec.amalia.core.ViewState

class EvviNexAppCredentialProcedure(
        private val context: Context,
        private val authApi: AuthApi,
        private val preAuthCredentialHelper: PreAuthCredentialHelper
) {

    suspend operator fun invoke(): ViewState {
        val packageManager = context.packageManager
        // The package counts as installed when its info can be looked up without failure
        val found = runCatching { packageManager.getPackageInfo("com.evvinex.caredroid.careapp.medications", 0) }.isSuccess
        return if (found) {
            // With no saved token, the flow stops with the missing-credentials state and makes no
            // server call.
            val evviNexAuthToken = preAuthCredentialHelper.evviNexToken ?:
                    return EvviNexAppCredentialState.EvviNexAppMissingCredentials
            // A token saved without an email throws an IllegalStateException out of invoke,
            // because this check sits outside the catch in validateToken.
            val evviNexEmail = preAuthCredentialHelper.evviNexEmail ?:
                    error("Expected email to be saved if migration token was saved")
            validateToken(evviNexAuthToken, evviNexEmail)
        } else {
            EvviNexAppCredentialState.EvviNexNotInstalled
        }
    }

    suspend fun validateToken(evviNexAuthToken: String, evviNexEmail: String): EvviNexAppCredentialState {
        try {
            val authTokenResponse = authApi.validateEvviNexAuthToken(evviNexAuthToken)
            // A null token in the response throws here, and the catch below maps it to the invalid
            // state.
            val authToken = authTokenResponse.authToken!!
            if (authToken.valid) {
                preAuthCredentialHelper.saveEvviNexEmail(evviNexEmail)
                preAuthCredentialHelper.saveEvviNexToken(evviNexAuthToken)
                return EvviNexAppCredentialState.EvviNexCredentialsValidated(evviNexAuthToken, evviNexEmail)
            } else {
                return EvviNexAppCredentialState.EvviNexCredentialsInvalid
            }
        } catch (e: Exception) {
            return if (e is ValidateAuthTokenException) {
                 if (e.alreadyMigrated) EvviNexAppCredentialState.EvviNexCredentialsAlreadyMigrated(evviNexEmail)
                 else EvviNexAppCredentialState.EvviNexCredentialsInvalid
            } else {
                EvviNexAppCredentialState.EvviNexCredentialsInvalid
            }
        }
    }
}
