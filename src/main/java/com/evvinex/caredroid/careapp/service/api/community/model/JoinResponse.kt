/*
 * Gson maps the sign-up answer onto these classes, and the outer object holds the joined user
 * under community_user.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * The app server's answer to community/users/sign_up: the new community user with the API key
 * that the community calls carry from then on.
 */
data class JoinResponse(
        @SerializedName("community_user")
        val communityUser: JoinedUser
) {
    /**
     * Both fields are null when the answer omits them, so check apiKey before storing it.
     */
    data class JoinedUser(
            @SerializedName("username")
            val username: String? = null,
            @SerializedName("api_key")
            val apiKey: String? = null
    )
}
