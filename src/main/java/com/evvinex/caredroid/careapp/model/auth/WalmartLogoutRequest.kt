package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

/**
 * Serialized as {"refresh_token": ...} for the identity logout call, which revokes that token.
 */
class WalmartLogoutRequest(
        @SerializedName("refresh_token")
        val refreshToken: String
)
