/*
 * Gson model of a token check reply, where the nested auth_token object holds one valid flag.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class EvviNexValidateTokenResponse(
        @SerializedName("auth_token")
        val authToken: InnerAuthToken?
) {
    class InnerAuthToken(
            @SerializedName("valid")
            val valid: Boolean
    )
}
