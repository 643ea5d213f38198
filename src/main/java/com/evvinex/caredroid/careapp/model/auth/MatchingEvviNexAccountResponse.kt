/*
 * Gson model of an account-match reply with two independent optional parts: user, with creation
 * time and wellness flag, and customer_account, with email and names.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class MatchingEvviNexAccountResponse(
        @SerializedName("user")
        val user: User?,
        @SerializedName("customer_account")
        val customerAccountDetails: CustomerAccountDetails?
) {
    data class User(
            @SerializedName("created_at")
            val accountCreatedAtTimestamp: String?,
            @SerializedName("has_wellness_account")
            val hasWellnessAccount: Boolean
    )

    data class CustomerAccountDetails(
            @SerializedName("email")
            val email: String,
            @SerializedName("first_name")
            val firstName: String,
            @SerializedName("last_name")
            val lastName: String
    )
}
