/*
 * Request body that Gson writes as one single_use_token JSON field.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

class ExchangeSingleUseTokenRequest(
        @SerializedName("single_use_token")
        val singleUseToken: String
)
