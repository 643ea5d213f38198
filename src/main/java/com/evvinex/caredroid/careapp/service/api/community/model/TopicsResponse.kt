/*
 * A page of topics returned by TopicsApi, together with the community users the reply lists beside
 * them.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Topic
import com.google.gson.annotations.SerializedName

data class TopicsResponse(
        @SerializedName("users")
        var users: List<CommunityUser>? = null,
        @SerializedName("topic_list")
        var topicList: TopicList? = null) {

    /**
     * Every field defaults to null, so a key missing from the JSON leaves it null rather than
     * empty. moreTopicsUrl holds more_topics_url exactly as given.
     */
    data class TopicList(
            @SerializedName("topics")
            var topics: List<Topic>? = null,
            @SerializedName("more_topics_url")
            var moreTopicsUrl: String? = null
    )
}
