/*
 * Gson model of the reply to a single-use token exchange: a top-level account flag plus an
 * optional user object with its authentication token, email and wellness-account flag.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class ExchangeSingleUseTokenResponse(
        @SerializedName("has_walmart_account")
        val hasWalmartAccount: Boolean,
        @SerializedName("user")
        val userDetails: UserDetails?
) {
    data class UserDetails(
            @SerializedName("authentication_token")
            val evvinexAuthToken: String,
            @SerializedName("has_wellness_account")
            val hasWellnessAccount: Boolean,
            @SerializedName("email")
            val email: String
    )
}
