/*
 * Declares authentication calls: account matching in both directions, registration, login,
 * single-use token exchange, password reset links, a feature availability check and token
 * validation. Every call except login is a suspend function, so it must be called from a coroutine
 * or another suspend function.
 */
package com.evvinex.caredroid.service.api

import android.content.Context

import com.evvinex.caredroid.careapp.model.FeatureAvailability
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.careapp.model.auth.EvviNexValidateTokenResponse
import com.evvinex.caredroid.careapp.model.auth.EvvinexLoginResponse
import com.evvinex.caredroid.careapp.model.auth.ExchangeSingleUseTokenResponse
import com.evvinex.caredroid.careapp.model.auth.ForgotEvviNexPasswordResponse
import com.evvinex.caredroid.careapp.model.auth.MatchingEvviNexAccountResponse
import com.evvinex.caredroid.careapp.model.auth.MatchingWalmartAccountResponse
import com.evvinex.caredroid.careapp.model.auth.UserRegisterResponse
import com.evvinex.caredroid.careapp.model.base.SessionCredentials

interface AuthApi {
    suspend fun checkForMatchingEvviNexAccount(user: WalmartAuthCredentials): MatchingEvviNexAccountResponse

    /**
     * evviNexAuthToken is passed as one String alongside the credentials used for the account
     * match check.
     */
    suspend fun register(user: WalmartAuthCredentials, evviNexAuthToken: String?): UserRegisterResponse

    /**
     * Not a suspend function, so it runs synchronously on the calling thread and returns its
     * response directly.
     */
    fun login(context: Context, credential: SessionCredentials): EvvinexLoginResponse

    suspend fun exchangeSingleUseToken(token: String): ExchangeSingleUseTokenResponse

    /**
     * Starts from an auth token, the reverse of the credential-based match check above.
     */
    suspend fun checkForMatchingWalmartAccount(evviNexAuthToken: String):
            MatchingWalmartAccountResponse

    suspend fun sendForgotPasswordLink(context: Context, email: String)
            : ForgotEvviNexPasswordResponse

    suspend fun authFeatureAllowed(): FeatureAvailability

    /**
     * Takes the same token string that register and checkForMatchingWalmartAccount accept.
     */
    suspend fun validateEvviNexAuthToken(evviNexAuthToken: String):
            EvviNexValidateTokenResponse
}
