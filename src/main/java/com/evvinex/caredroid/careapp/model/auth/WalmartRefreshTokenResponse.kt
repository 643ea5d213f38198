/*
 * Holds the profile fields Gson reads from a token refresh reply, mapping JSON keys such as
 * emailAddress and CID onto Kotlin names. Every value is a String, including the isAssociate
 * flags.
 */
package com.evvinex.caredroid.careapp.model.auth

import com.google.gson.annotations.SerializedName

data class WalmartRefreshTokenResponse(

    @SerializedName("emailAddress")
    val email: String,

    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    val lastName: String,

    @SerializedName("customerType")
    val customerType: String,

    @SerializedName("isAssociate")
    val isAssociate: String,

    @SerializedName("hasAssociateDiscountCard")
    val hasAssociateDiscountCard: String,

    @SerializedName("ccpaReportAttribute")
    val ccpaReportAttribute: String,

    @SerializedName("CID")
    val cid: String
) {

    /**
     * The constructor and JSON keys do not fill this, so it must be assigned after parsing.
     * Reading it first throws UninitializedPropertyAccessException.
     */
    lateinit var cookieString: String

}
