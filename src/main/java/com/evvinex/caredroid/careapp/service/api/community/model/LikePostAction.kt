package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * Body of POST /post_actions that likes a post: action type 2 is "like" in the forum's API.
 */
data class LikePostAction(
        @SerializedName("id")
        val id: Long,
        @SerializedName("post_action_type_id")
        val postActionTypeId: Int = 2
)
