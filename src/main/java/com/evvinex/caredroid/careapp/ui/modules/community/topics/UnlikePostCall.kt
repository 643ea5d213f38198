/*
 * Wraps a post as a function object that builds an unlike request for that post's id from a
 * PostsApi. Its type matches the call builder that performLike accepts.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import retrofit2.Call

internal class UnlikePostCall(private val post: Post) : (PostsApi) -> Call<Post> {
    override fun invoke(api: PostsApi): Call<Post> = api.unlikePost(
        postId = post.longId,
        action = UnlikePostAction()
    )
}
