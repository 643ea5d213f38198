/*
 * Gson model of a login reply; the user object supplies the authentication token, email and person
 * id, while customer_id and tracking_code may be absent or null.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class EvvinexLoginResponse(
        @SerializedName("user")
        val userDetails: UserDetails?
) {
    data class UserDetails(
            @SerializedName("authentication_token")
            val evvinexAuthToken: String,
            @SerializedName("customer_id")
            val customerId: String?,
            @SerializedName("email")
            val email: String,
            @SerializedName("person_id")
            val personId: String,
            @SerializedName("tracking_code")
            val trackingCode: String? = null
    )
}
