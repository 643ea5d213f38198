package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Poll
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.talmetec.amalia.core.ViewState

/**
 * Contains all of the [ViewState]s for [com.evvinex.caredroid.careapp.ui.modules.community.CommunityModule]
 */
internal sealed class CommunityTopicsViewerViewState : ViewState {

    /**
     * [ViewState] used to instruct [view] to correctly render [topic] and its corresponding data to the screen
     *
     * @property topic - [Topic] related to the content inside [mTopics]
     * @property posts - [List] of [Post], which belong to the [topic]
     * @property animatePostId - [Long] representing a [Post] which needs to be animated after
     * @property scrollToPostId - [Long] representing a [Post] which needs to scrolled to after
     */
    class RenderPosts(val topic: Topic, val posts: List<Post>, val animatePostId: Long?, val scrollToPostId: Long?) : CommunityTopicsViewerViewState()

    /**
     * [ViewState] used to notify about successful liking a [post]
     *
     * @property post - [Post] which was liked
     */
    class LikePostSuccess(val post: Post) : CommunityTopicsViewerViewState()

    /**
     * [ViewState] used to notify about failed attempt to like the [Post]
     *
     * @property reason - [String] explicit reason, why like failed
     */
    class LikePostFailed(val reason: String) : CommunityTopicsViewerViewState()

    /**
     * [ViewState] used to notify about failed fetching of [Post]s
     *
     * @property reason - [String] explicit reason, why fetching has failed
     */
    class FetchPostsFailed(val reason: String? = null) : CommunityTopicsViewerViewState()

    /**
     * [ViewState] used to notify about successful vote
     *
     * @property post - [Post] which was voted for and what is the most relevant data associated to it right now
     * @property poll - [Poll] result of the vote event
     * @param votes - [ArrayList] of [String], which represents selected options
     */
    class CastVoteSuccess(val post: Post, val poll: Poll, votes: ArrayList<String>) : CommunityTopicsViewerViewState()

    /**
     * [ViewState] used to notify about failed attempt to cast vote
     *
     * @property reason - [String] explicit reason, why vote failed
     */
    class CastVoteFailed(val reason: String) : CommunityTopicsViewerViewState()

    /**
     * [ViewState] used to notify about required community join that would allow User to cast vote, which failed before
     *
     * @property source - [String] representing address, from which this event has happen
     * @property pendingVote - [PendingVote] such representation would allow consumers to
     * re-initiate voting for the Post
     * @property pendingLike - [PendingLike] such representation would allow consumers to
     * re-initiate liking for the Post
     */
    class JoinCommunity(
            val source: String,
            val pendingVote: CommunityTopicsViewerPresenter.PendingVote? = null,
            val pendingLike: CommunityTopicsViewerPresenter.PendingLike? = null
    ) : CommunityTopicsViewerViewState()

}
