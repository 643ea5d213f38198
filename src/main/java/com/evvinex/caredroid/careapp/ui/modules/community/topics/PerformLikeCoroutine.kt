/*
 * Holds the request as a PostsApi extension lambda so that one class serves both like and unlike.
 * call applies the lambda to a given api, and each outcome method builds its step with this object
 * and runs it at once.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import retrofit2.Call

/**
 * One like or unlike of a post by the presenter: builds the request from a PostsApi and hands its
 * outcome to the success, failure or exception step.
 */
class PerformLikeCoroutine(
    val presenter: CommunityTopicsViewerPresenter,
    private val likeCall: PostsApi.() -> Call<Post>
) {

    fun call(api: PostsApi): Call<Post> = api.likeCall()

    fun onSuccess(post: Post) = PerformLikeSuccessCoroutine(post, this).run()

    fun onFailure(errors: List<String>) = PerformLikeFailureCoroutine(errors, this).run()

    fun onException() = PerformLikeExceptionCoroutine(this).run()
}
