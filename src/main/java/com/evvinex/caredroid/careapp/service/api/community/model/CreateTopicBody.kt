/*
 * JSON body that TopicsApi.createTopic sends to open a topic in a category.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * The id is sent under the key category and the text under raw.
 */
data class CreateTopicBody(
        @SerializedName("category")
        val categoryId: Long,
        @SerializedName("title")
        val title: String,
        @SerializedName("raw")
        val body: String
)
