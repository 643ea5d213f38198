/*
 * JSON body that PostsApi.createPost sends to add a reply to a topic.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * The text goes under raw. replyToPostNumber may be null.
 */
data class CreatePostBody(
        @SerializedName("topic_id")
        val topicId: Long,
        @SerializedName("raw")
        val body: String,
        @SerializedName("reply_to_post_number")
        val replyToPostNumber: Int?
)
