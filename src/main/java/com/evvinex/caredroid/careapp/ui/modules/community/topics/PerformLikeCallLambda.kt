/*
 * Adapts a PerformLikeCoroutine into a function from PostsApi to Call by delegating each
 * invocation to its call method.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import retrofit2.Call

class PerformLikeCallLambda(private val performLike: PerformLikeCoroutine) : (PostsApi) -> Call<*> {
    override fun invoke(api: PostsApi) = performLike.call(api)
}
