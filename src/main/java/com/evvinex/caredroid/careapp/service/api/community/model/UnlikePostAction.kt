package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * Body of DELETE /post_actions/{post_id} that takes back a like (action type 2).
 */
data class UnlikePostAction(
        @SerializedName("post_action_type_id")
        val postActionTypeId: Int = 2
)
