/*
 * Pushes the vote result to the view, marks the post for animation and then resyncs only that
 * post.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteResponse

internal fun CommunityTopicsViewerPresenter.voteSuccess(result: PollVoteResponse, post: Post) {
    // The response must carry both poll and votes.
    this.pushState(CommunityTopicsViewerViewState.CastVoteSuccess(post, result.poll!!, result.votes!!))
    this.animatePostId = post.longId
    syncPosts(listOf(post.longId))
}
