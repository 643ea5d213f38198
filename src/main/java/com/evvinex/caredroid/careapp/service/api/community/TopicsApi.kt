/*
 * Declares Retrofit calls for topics: opening a new one, paging a category's topics by activity,
 * and paging the latest topics with optional category exclusions.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.model.CreateTopicBody
import com.evvinex.caredroid.careapp.service.api.community.model.TopicsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TopicsApi {
    @POST("posts.json")
    fun createTopic(@Body body: CreateTopicBody): Call<Post>

    /**
     * The fixed order=activity stays in the URL alongside page. For example, id 5 and page 2 give
     * /c/5.json?order=activity&page=2.
     */
    @GET("/c/{id}.json?order=activity")
    fun topics(@Path("id") id: Long, @Query("page") page: Int): Call<TopicsResponse>

    /**
     * Retrofit drops a null query, so a null list sends no exclusion. Otherwise each id becomes
     * its own exclude_category_ids[] parameter.
     */
    @GET("/latest.json")
    fun latestTopics(@Query("page") page: Int, @Query("exclude_category_ids[]") excludeCategories: List<Long>?): Call<TopicsResponse>

    companion object {
        val instance: TopicsApi by lazy(topicsApiInstanceInit)
    }
}
