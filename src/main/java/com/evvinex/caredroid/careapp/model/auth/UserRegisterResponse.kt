/*
 * Gson target for the registration reply, where both the user identifiers and the customer account
 * may be missing and so parse as null. isNewUser has no @SerializedName, so Gson matches it by its
 * field name. It is a var, so callers can set it after parsing.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class UserRegisterResponse(
        @SerializedName("user")
        var userDetails: UserRegisterResponse.UserDetails?,
        @SerializedName("customer_account")
        var customerAccount: UserRegisterResponse.CustomerAccount?,
        var isNewUser: Boolean = false) {

    data class UserDetails(
            @SerializedName("email")
            val email: String,
            @SerializedName("person_id")
            val personId: String,
            @SerializedName("customer_id")
            val customerId: String,
            @SerializedName("tracking_code")
            val trackingCode: String?)

    /**
     * Either name may be absent. The account flag is typed String here, unlike the Boolean in the
     * matching-account reply.
     */
    data class CustomerAccount(
            @SerializedName("email")
            val email: String,
            @SerializedName("first_name")
            val firstName: String?,
            @SerializedName("last_name")
            val lastName: String?,
            @SerializedName("has_walmart_account")
            val hasWalmartAccount: String)
}
