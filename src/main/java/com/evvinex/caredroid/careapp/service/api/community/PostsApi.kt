/*
 * Declares Retrofit calls for posts in a topic: adding a reply, loading a topic with its posts or
 * with only chosen posts, and liking or unliking a post.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.model.CreatePostBody
import com.evvinex.caredroid.careapp.service.api.community.model.LikePostAction
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PostsApi {
    /**
     * Shares posts.json with TopicsApi.createTopic. Only the body type sent differs.
     */
    @POST("posts.json")
    fun createPost(@Body body: CreatePostBody): Call<Post>

    @GET("/t/{id}.json")
    fun posts(@Path("id") topicId: Long): Call<Topic>

    /**
     * Each id becomes its own query parameter. For example, ids [3, 7] give
     * post_ids[]=3&post_ids[]=7.
     */
    @GET("/t/{id}/posts.json")
    fun postsByIds(@Path("id") topicId: Long, @Query("post_ids[]") postIds: List<Long>): Call<Topic>

    @POST("/post_actions")
    fun likePost(@Body action: LikePostAction): Call<Post>

    @HTTP(method = "DELETE", path = "/post_actions/{post_id}.json", hasBody = true)
    fun unlikePost(@Path("post_id") postId: Long,
                   @Body action: UnlikePostAction): Call<Post>

    companion object {
        val instance: PostsApi by lazy(postsApiInstanceInit)
    }
}
