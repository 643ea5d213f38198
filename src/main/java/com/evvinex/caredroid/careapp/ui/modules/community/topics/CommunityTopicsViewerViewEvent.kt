package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.talmetec.amalia.core.ViewEvent

/**
 * Contains all of the [ViewEvent]s for [com.evvinex.caredroid.careapp.ui.modules.community.CommunityModule]
 */
internal sealed class CommunityTopicsViewerViewEvent : ViewEvent {

    /**
     * [ViewEvent] used to notify [presenter] that User request to like a [post]
     *
     * @property topic - [Topic] to which [post] belongs
     * @property post - [Post] which User decided to like
     */
    class LikePost(val topic: Topic, val post: Post) : CommunityTopicsViewerViewEvent()

    /**
     * [ViewEvent] used to notify [presenter] that User request to unlike a [post]
     *
     * @property topic - [Topic] to which [post] belongs
     * @property post - [Post] which User decided to unlike
     */
    class UnlikePost(val topic: Topic, val post: Post) : CommunityTopicsViewerViewEvent()

    /**
     * [ViewEvent] used to notify [presenter] that User voted for some posts [post]
     *
     * @property topic - [Topic] to which [post] belongs
     * @property post - [Post] which User decided to vote for
     * @property selectedOptions - [ArrayList] of [String], which represents selected options
     */
    class CastVote(val topic: Topic, val post: Post, val selectedOptions: ArrayList<String>) : CommunityTopicsViewerViewEvent()

    /**
     * [ViewEvent] used to notify [presenter] to load more posts with ids that are bigger that [currentTopPostId]
     *
     * @property currentTopPostId - current top most [Post] id
     */
    class LoadMoreTop(val currentTopPostId: Long) : CommunityTopicsViewerViewEvent()

    /**
     * [ViewEvent] used to notify [presenter] to load more posts with ids that are smaller that [currentBottomPostId]
     *
     * @property currentBottomPostId - current bottom most [Post] id
     */
    class LoadMoreBottom(val currentBottomPostId: Long) : CommunityTopicsViewerViewEvent()

    /**
     * [ViewEvent] used to notify [presenter] to refetch [CommunityTopicsViewerLocalSettings.LAST_KNOWN_POST_ID] posts
     */
    object RefetchPosts : CommunityTopicsViewerViewEvent()

    /**
     * [ViewEvent] used to notify [presenter] to synchronize all posts between [postId] - [CommunityTopicsViewerLocalSettings.LAST_KNOWN_POST_ID] and previously fetched posts
     * @property postId - id of [Post], which is proposed for more immediate synchronization (e.g. when System informs
     * that there is a new comment reply, which is not yet synchronized
     */
    class SyncPageOnce(val postId: Long) : CommunityTopicsViewerViewEvent()

}
