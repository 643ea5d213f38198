/*
 * Sends one poll vote for a post and its chosen options through PollsApi, then reports the outcome
 * back to the presenter. Each outcome callback launches its presenter handler in
 * presenter.mainScope instead of running it in the caller's suspend context.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.service.api.community.PollsApi
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteBody
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteResponse
import androidx.transition.perform
import kotlinx.coroutines.launch

/**
 * See [CommunityTopicsViewerPresenter]
 */
internal class CommunityTopicsViewerPresenterVote(
        private val presenter: CommunityTopicsViewerPresenter,
        private val post: Post,
        private val options: ArrayList<String>
) {

    /**
     * Returns Unit, so callers learn the result only through the presenter's voteSuccess,
     * voteFailure or voteException.
     */
    suspend fun vote(): Unit = PollsApi.instance.perform {
        // The post must carry a poll, because the !! throws a NullPointerException before the
        // request body is built.
        vote(PollVoteBody(
                postId = post.longId,
                pollName = post.poll!!.name,
                options = options
        ))
    }.let { response ->
        response.onSuccess { data: PollVoteResponse ->
            presenter.mainScope.launch { presenter.voteSuccess(result = data, post = post) }
        }

        // The server errors are passed on so the presenter can report them.
        response.onFailure { errors ->
            presenter.mainScope.launch { presenter.voteFailure(errors = errors) }
        }

        // The exception object is not passed on, because voteException takes no argument.
        response.onException { exception ->
            presenter.mainScope.launch { presenter.voteException() }
        }

    }

}
