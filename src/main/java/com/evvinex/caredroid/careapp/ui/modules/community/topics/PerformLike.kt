/*
 * Sends a post request built by the caller through the posts API and hands the outcome to a
 * PerformLikeCoroutine, launching each callback on the presenter's main scope.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.transition.perform
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import kotlinx.coroutines.launch
import retrofit2.Call

internal fun CommunityTopicsViewerPresenter.performLike(call: PostsApi.() -> Call<Post>) {
    val performLike = PerformLikeCoroutine(this, call)
    PostsApi.instance.perform { call() }.let {
        it.data?.let { post ->
            mainScope.launch {
                performLike.onSuccess(post)
            }
        }

        // The three result fields are checked independently, so one response can launch more than
        // one callback.
        it.errors?.let { errors ->
            mainScope.launch {
                performLike.onFailure(errors)
            }
        }

        it.exception?.let {
            mainScope.launch { performLike.onException() }
        }
    }
}
