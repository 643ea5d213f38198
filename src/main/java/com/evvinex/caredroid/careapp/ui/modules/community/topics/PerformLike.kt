package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.transition.perform
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import kotlinx.coroutines.launch

internal fun CommunityTopicsViewerPresenter.performLike(call: PostsApi.() -> PostsApi.Result<Post>) {
    // Data, errors and exception are each checked on their own, so a result carrying more than one
    // of them triggers more than one callback, each launched separately.
    PostsApi.instance.perform { api -> api.call() }.let {
        it.data?.let { post ->
            SafeParcelWriter.getMainScope(this).launch {
                onSuccess(post)
            }
        }

        it.errors?.let { errors ->
            SafeParcelWriter.getMainScope(this).launch {
                onFailure(errors)
            }
        }

        it.exception?.let {
            SafeParcelWriter.getMainScope(this).launch { onException() }
        }
    }
}
