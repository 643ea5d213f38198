package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.google.gson.annotations.SerializedName

/**
 * The forum's answer to session/current.json: the community user the API key belongs to.
 */
data class CurrentUserResponse(
        @SerializedName("current_user")
        var currentUser: CommunityUser? = null
)
