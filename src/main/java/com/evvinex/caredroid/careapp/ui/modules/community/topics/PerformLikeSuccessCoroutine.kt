/*
 * Handles a successful like in three steps: it sets the presenter's performedLike flag, pushes
 * LikePostSuccess with the post, then asks for that one post to sync again.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post

class PerformLikeSuccessCoroutine(private val post: Post, private val performLike: PerformLikeCoroutine) {

    fun run() {
        performLike.presenter.performedLike = true

        performLike.presenter.pushState(CommunityTopicsViewerViewState.LikePostSuccess(post))

        // Force update the post in the current page
        performLike.presenter.syncPosts(listOf(post.longId))
    }
}
