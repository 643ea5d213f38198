/*
 * Declares the one Retrofit call that casts a vote in a forum poll, served from a lazily built
 * instance.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteBody
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface PollsApi {
    /**
     * Relative path, so it resolves under the base URL's path.
     */
    @PUT("polls/vote")
    fun vote(@Body body: PollVoteBody): Call<PollVoteResponse>

    companion object {
        val instance: PollsApi by lazy(pollsApiInstanceInit)
    }
}
