package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.transition.perform
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import kotlinx.coroutines.launch

internal fun CommunityTopicsViewerPresenter.performLike(call: PostsApi.() -> PostsApi.Result<Post>) {
    // Data, errors and exception are each checked on their own, so a result carrying more than one
    // of them triggers more than one callback, each launched separately.
    PostsApi.instance.perform { api -> api.call() }.let {
        it.data?.let { post ->
            mainScope.launch {
                onSuccess(post)
            }
        }

        it.errors?.let { errors ->
            mainScope.launch {
                onFailure(errors)
            }
        }

        it.exception?.let {
            mainScope.launch { onException() }
        }
    }
}
