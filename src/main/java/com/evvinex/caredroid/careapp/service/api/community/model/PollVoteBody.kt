/*
 * Body of PollsApi.vote, naming the post and the poll and listing the chosen options.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * Options are sent as strings.
 */
data class PollVoteBody(@SerializedName("post_id") val postId: Long,
                        @SerializedName("poll_name") val pollName: String,
                        @SerializedName("options") val options: ArrayList<String>)
