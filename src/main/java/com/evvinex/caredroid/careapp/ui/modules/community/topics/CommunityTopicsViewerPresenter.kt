/*
 * Drives the community topic viewer. It turns view events (like, unlike, poll vote, paging,
 * refetch) into syncs, local database updates and view states. Attaching the view resets the load
 * flags and syncs the whole topic. The posts sync success or failure events then reload local data
 * through LoadDataCoroutine. Paging splits the topic's ordered post ids into pages and syncs only
 * the page beside a reference post, recording each requested page index in syncOncePages so it is
 * asked for once until a refetch clears the set. Likes and votes need connectivity and community
 * membership; non-members get a JoinCommunity state carrying the pending action as a parcelable
 * value.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.LikePostAction
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call
import androidx.transition.isCommunityUser

class CommunityTopicsViewerPresenter : BaseCareDroidPresenter(true) {
    /**
     * Runs on every attach, so both flags start true each time. The topic sync started here is
     * answered by onPostsSyncSuccess or onPostsSyncFailed.
     */
    override fun onViewAttached(owner: LifecycleOwner) {
        firstLoad = true
        scrollToRequestedPost = true
        syncTopic()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CommunityTopicsViewerViewEvent.LikePost -> {
                // Analytics are recorded before performLike checks connectivity and membership, so
                // a like is counted even when it ends in LikePostFailed or JoinCommunity.
                with(Analytics.builder().featureUsed("Liked post")) {
                    category(event.topic.categoryId)
                    trackEvent()
                }
                Analytics.getInstance().incrementProperty("Like count", 1.0)
                // likePost returns an extension lambda on PostsApi, and Kotlin accepts it where
                // performLike expects a function taking PostsApi.
                performLike(event.topic, event.post, likePost(event.post))
            }
            is CommunityTopicsViewerViewEvent.UnlikePost -> {
                performLike(event.topic, event.post, unlikePost(event.post))
            }
            is CommunityTopicsViewerViewEvent.CastVote -> {
                with(event) {
                    when {
                        hasNetworkConnectivity() -> {
                            when {
                                isCommunityUser() -> {
                                    // selectedOptions is copied into a new ArrayList, so the vote
                                    // and the pending vote each hold their own list.
                                    defaultScope { CommunityTopicsViewerPresenterVote(this@CommunityTopicsViewerPresenter, post, ArrayList(selectedOptions)).vote() }
                                    with(Analytics.builder().featureUsed("Poll taken")) {
                                        customProperty("Source", "Topic")
                                        category(topic.categoryId)
                                        trackEvent()
                                    }
                                }
                                else -> {
                                    pushState(
                                        CommunityTopicsViewerViewState.JoinCommunity(
                                            source = "Topic - Vote",
                                            pendingVote = PendingVote(topic, post, ArrayList(selectedOptions))
                                        )
                                    )
                                }
                            }
                        }
                        else -> pushState(CommunityTopicsViewerViewState.CastVoteFailed(applicationContext.getString(R.string.error_no_internet)))
                    }
                }
            }
            is CommunityTopicsViewerViewEvent.LoadMoreTop -> {
                when {
                    hasNetworkConnectivity() -> fetchPosts(event.currentTopPostId, FetchDirection.TOP)
                    else -> pushState(CommunityTopicsViewerViewState.FetchPostsFailed(applicationContext.getString(R.string.error_no_internet)))
                }
            }
            is CommunityTopicsViewerViewEvent.LoadMoreBottom -> {
                when {
                    hasNetworkConnectivity() -> fetchPosts(event.currentBottomPostId, FetchDirection.BOTTOM)
                    else -> pushState(CommunityTopicsViewerViewState.FetchPostsFailed(applicationContext.getString(R.string.error_no_internet)))
                }
            }
            is CommunityTopicsViewerViewEvent.RefetchPosts -> {
                // Clearing the page set lets every page index be synced again after the refetch.
                syncOncePages.clear()
                defaultScope {
                    // Marks each stored post of this topic as new. Since queryPosts returns only
                    // posts whose is_new is false, these posts drop out of later queryPosts
                    // results.
                    queryPosts().forEach {
                        it.setIsNew(true)
                        Content.get().getBaseDao(Post::class.java).update(it)
                    }

                    // Reference id 0 is found only if the topic holds a post with id 0. Otherwise
                    // the page index is -1, chunks has no entry -1, and syncPosts gets an empty id
                    // list.
                    fetchPosts(0, FetchDirection.CURRENT)
                }
            }
            is CommunityTopicsViewerViewEvent.SyncPageOnce -> {
                fetchPosts(event.postId, FetchDirection.CURRENT)
            }
        }
    }

    private fun likePost(post: Post): PostsApi.() -> Call<Post> = { this.likePost(LikePostAction(post.longId)) }

    private fun unlikePost(post: Post): PostsApi.() -> Call<Post> = { this.unlikePost(post.longId, UnlikePostAction()) }

    /**
     * Returns this topic's posts whose is_new column is false, in ascending post_number order.
     * fetchPosts uses their ids as the locally available set.
     */
    internal fun queryPosts(): List<Post> {
        val builder = Content.get().getBaseDao(Post::class.java).queryBuilder()
        builder.orderBy("post_number", true).where().eq("topic_id", topicId()).and().eq("is_new", false)
        return builder.query()
    }

    /**
     * Connectivity is checked first, then membership. Only members reach the network call, which
     * the one-argument performLike runs inside defaultScope.
     */
    private fun performLike(topic: Topic, post: Post, action: (PostsApi) -> Call<Post>) {
        when {
            hasNetworkConnectivity() -> {
                when {
                    isCommunityUser() -> defaultScope { performLike(action) }
                    else -> {
                        val pendingLike = PendingLike(topic, post)
                        pushState(
                            CommunityTopicsViewerViewState.JoinCommunity(
                                source = "Topic - Like",
                                pendingLike = pendingLike
                            )
                        )
                    }
                }
            }
            else -> pushState(CommunityTopicsViewerViewState.LikePostFailed(applicationContext.getString(R.string.error_no_internet)))
        }
    }

    /**
     * Reads the topic from the local database. With no topic or no post ids, it falls back to a
     * full topic sync instead of paging.
     */
    private fun fetchPosts(referencePostId: Long, direction: FetchDirection) {
        defaultScope {
            val builder = Content.get().getBaseDao(Topic::class.java).queryBuilder()
            builder.where().eq("id", topicId())

            val topic = builder.queryForFirst() as Topic?

            if (topic != null && topic.postIds.isNotEmpty()) {
                val posts = queryPosts()

                // The topic's post ids are synced in pages of 20; map each post id to its page index.
                val chunks = topic.postIds.chunked(20).withIndex().associate { it.index to it.value }

                // Inverts chunks into a map from post id to page index. Example: 45 post ids give
                // pages 0 and 1 with 20 ids each and page 2 with 5 ids, so the 26th id maps to
                // page 1.
                val postIndexes = chunks.keys.map { key ->
                    chunks[key]!!.map { id -> Pair(id, key) }
                }.flatten().toMap()

                val availableLocalIds = posts.map { it.longId }.toSet()

                // Keeps the pages whose every post id is already stored locally.
                val availableChunkPostIds = chunks.filter { availableLocalIds.containsAll(it.value) }

                val availableChunks = availableChunkPostIds.keys

                // A reference id absent from the topic gives -1, so TOP targets -2, BOTTOM targets
                // page 0 and CURRENT targets -1.
                val pageNumber = postIndexes[referencePostId] ?: -1

                // This local holds the target page index, not a direction. For the 26th id on page
                // 1, TOP gives 0, BOTTOM gives 2 and CURRENT gives 1.
                val direction = when (direction) {
                    FetchDirection.TOP -> pageNumber - 1
                    FetchDirection.BOTTOM -> pageNumber + 1
                    else -> pageNumber
                }

                // Each page index is synced at most once until RefetchPosts clears syncOncePages.
                // Indexes outside the pages, such as -1 or 3 in the example, are still recorded
                // and sync an empty id list.
                if (!syncOncePages.contains(direction)) {
                    syncOncePages.add(direction)
                    syncPosts(chunks[direction] ?: emptyList())
                }
            } else {
                syncTopic()
            }
        }
    }

    internal fun syncPosts(postIds: List<Long>) {
        mainScope {
            // Passes the given post ids of this topic, while syncTopic and onPresenterDestroyed
            // pass only the topic id.
            sync(28, PostsConnector.postsSyncParamArgument(topicId(), postIds))
        }
    }

    private fun loadData() {
        defaultScope { LoadDataCoroutine(this@CommunityTopicsViewerPresenter).load() }
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()

        when {
            // When performedLike is true, the topic is synced once more as the presenter is
            // destroyed.
            performedLike -> sync(28, PostsConnector.postsSyncParamArgument(topicId()))
        }
    }

    private fun syncTopic() {
        mainScope {
            sync(28, PostsConnector.postsSyncParamArgument(topicId()))
        }
    }

    @Subscribe
    fun onPostsSyncSuccess(event: PostsSyncEvent.SuccessPostsSyncEvent) {
        loadData()
    }

    @Subscribe
    fun onPostsSyncFailed(event: PostsSyncEvent.FailurePostsSyncEvent) {
        // With connectivity the failure state carries no message; without it, the state carries
        // the no-internet text. loadData runs in both cases.
        pushState(
            when {
                hasNetworkConnectivity() -> CommunityTopicsViewerViewState.FetchPostsFailed(null)
                else -> CommunityTopicsViewerViewState.FetchPostsFailed(applicationContext.getString(R.string.error_no_internet))
            }
        )
        loadData()
    }

    internal fun topicId(): Long {
        // The topic id is the entity id in this presenter's module uri, and every query and sync
        // here keys on it.
        return ModuleUri.getEntityId(uri)
    }

    internal fun lastViewedPostNumber(): Int {
        // The cast throws ClassCastException if the module's settings are of another type.
        val localSettings =
            ModulesProvider.getInstance().get(uri).getModuleSettings<ModuleLocalSettings>() as CommunityTopicsViewerLocalSettings
        return localSettings.lastViewedPostNumberForTopic(topicId())
    }

    internal var scrollToRequestedPost: Boolean = false
    internal var firstLoad: Boolean = false
    internal var performedLike: Boolean = false
    var animatePostId: Long? = null
    var postIds: List<Long> = emptyList()
    /**
     * Holds the page indexes already requested by fetchPosts. Only RefetchPosts empties it.
     */
    internal val syncOncePages: MutableSet<Int> = mutableSetOf()

    data class PendingVote(
        val topic: Topic,
        val post: Post,
        val selectedOptions: ArrayList<String>
    ) : Parcelable {
        // Reads the fields in the order writeToParcel writes them: topic, post, option count, then
        // each option. The range reads the count once, and each !! throws on a null value.
        constructor(parcel: Parcel) : this(
                parcel.readParcelable<Topic>(Topic::class.java.classLoader)!!,
                parcel.readParcelable<Post>(Post::class.java.classLoader)!!,
                ArrayList<String>().apply {
                    for (index in 0 until parcel.readInt()) {
                        add(parcel.readString()!!)
                    }
                }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(topic, flags)
            parcel.writeParcelable(post, flags)

            // The count is written before the strings so that the constructor knows how many
            // strings to read.
            parcel.writeInt(selectedOptions.size)
            selectedOptions.forEach { parcel.writeString(it) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PendingVote> {
            override fun createFromParcel(parcel: Parcel): PendingVote {
                return PendingVote(parcel)
            }

            override fun newArray(size: Int): Array<PendingVote?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PendingLike(
        val topic: Topic,
        val post: Post
    ) : Parcelable {
        /**
         * Reads in the same order writeToParcel writes: topic, then post.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable<Topic>(Topic::class.java.classLoader)!!,
                parcel.readParcelable<Post>(Post::class.java.classLoader)!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(topic, flags)
            parcel.writeParcelable(post, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PendingLike> {
            override fun createFromParcel(parcel: Parcel): PendingLike {
                return PendingLike(parcel)
            }

            override fun newArray(size: Int): Array<PendingLike?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * TOP targets the page before the reference post's page, BOTTOM the page after it, and CURRENT
     * that page itself.
     */
    enum class FetchDirection {
        TOP,
        BOTTOM,
        CURRENT
    }
}
