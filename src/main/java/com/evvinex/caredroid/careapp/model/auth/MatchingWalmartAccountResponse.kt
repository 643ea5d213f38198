/*
 * Gson target for a JSON reply that has an account flag and an optional user object; userDetails
 * is null whenever the JSON omits "user" or sets it to null.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class MatchingWalmartAccountResponse(
        @SerializedName("user")
        val userDetails: UserDetails?,
        @SerializedName("has_walmart_account")
        val hasWalmartAccount: Boolean) {

    data class UserDetails(
            @SerializedName("email")
            val email: String,
            @SerializedName("has_wellness_account")
            val hasWellnessAccount: Boolean)
}
