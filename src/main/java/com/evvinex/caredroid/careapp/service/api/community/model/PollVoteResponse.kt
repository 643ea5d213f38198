/*
 * Reply to PollsApi.vote, carrying the updated poll and the votes sent back.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.StringList
import com.evvinex.caredroid.careapp.model.community.Poll
import com.google.gson.annotations.SerializedName

/**
 * The votes arrive under the key vote. Both fields stay null if absent.
 */
data class PollVoteResponse(
        @SerializedName("poll")
        var poll: Poll? = null,
        @SerializedName("vote")
        var votes: StringList? = null)
