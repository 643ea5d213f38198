/*
 * Gson model of a forgot-password reply; the optional email object gives link_valid_until, kept as
 * an unparsed string.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class ForgotEvviNexPasswordResponse(
        @SerializedName(
                value = "email") var emailDetails: EmailDetails?) {

    data class EmailDetails(
            @SerializedName(value = "link_valid_until") val linkValidUntil: String
    )
}
