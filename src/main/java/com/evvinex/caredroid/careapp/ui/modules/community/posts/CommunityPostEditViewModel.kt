/*
 * Exposes the topic, that topic's new draft post and the community user as live queries that are
 * created lazily, and re-runs the matching query when the base class reports a content change for
 * one of those three model classes. Saving a post writes it to the local Post table in the
 * background, then requests a posts sync for its topic on the UI dispatcher. The sync result
 * arrives over the event bus. The model joins the bus at construction and leaves it in onCleared,
 * and it turns success and failure events into a view state for the screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.ktx.inBackground
import com.squareup.otto.Subscribe
import kotlinx.coroutines.withContext

/**
 * topicId filters both the topic and the drafts. When replyToPostNumber is null, the reply number
 * is not filtered, so any new post of the topic matches.
 */
class CommunityPostEditViewModel(topicId: Long, replyToPostNumber: Int?) : BaseAndroidViewModel() {
    /**
     * Topic with the given topic id
     */
    internal val topicLiveData : QueryMutatableLiveData<Topic> by lazy {
        val builder = AppHelper.queryBuilderNamed(Topic::class.java, "qb")
        builder.where().eq("id", topicId)

        // query() runs as soon as the lazy value is first read, so the first observer already has
        // data. Later refreshes come from onContentChanged.
        QueryMutatableLiveData(builder).apply { query() }
    }

    /**
     * New draft post of the topic, limited to the replied post number when one is given
     */
    internal val draftPostLiveData : QueryMutatableLiveData<Post> by lazy {
        val builder = AppHelper.queryBuilderNamed(Post::class.java, "qb")

        val where = builder.where()
        // Both conditions are joined with AND: topic_id must equal topicId and is_new must be
        // true.
        val draftsWhere = AppHelper.andEqualsLong(topicId, where, "topic_id").eq("is_new", true)

        // For example, replyToPostNumber 5 adds a third condition, so only a new post replying to
        // post 5 matches.
        if (replyToPostNumber != null) {
            draftsWhere.and().eq("reply_to_post_number", replyToPostNumber)
        }

        QueryMutatableLiveData(builder).apply { query() }
    }

    /**
     * Current community user
     */
    internal val userLiveData : QueryMutatableLiveData<CommunityUser> by lazy {
        // There is no where clause, so every cached CommunityUser row is returned.
        val builder = AppHelper.queryBuilderNamed(CommunityUser::class.java, "qb")

        QueryMutatableLiveData(builder).apply { query() }
    }

    init {
        // Registering here lets the sync events started by createPost reach the @Subscribe methods
        // below. It is paired with unregister in onCleared.
        EventProvider.BUS.register(this)
    }

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> {
        // These are the same three classes that onContentChanged dispatches on.
        return listOf(Topic::class.java, Post::class.java, CommunityUser::class.java)
    }

    override fun onCleared() {
        super.onCleared()

        EventProvider.BUS.unregister(this)
    }

    /**
     * Any other class is ignored. Reading a lazy property that has not been created yet builds it
     * and runs its first query here.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when {
            dataClass == Topic::class.java -> topicLiveData.query()
            dataClass == Post::class.java -> draftPostLiveData.query()
            dataClass == CommunityUser::class.java -> userLiveData.query()
        }
    }

    /*
     * PERSISTENCE
     */

    /**
     * Persist draft post as new, then sync its topic
     */
    fun createPost(draftPost: Post) {
        inBackground {
            // This makes the saved row meet the is_new condition of draftPostLiveData.
            draftPost.setIsNew(true)
            // createOrUpdate inserts a new row or overwrites the one with the same id.
            Content.get().getBaseDao(Post::class.java).createOrUpdate(draftPost)

            // topicId must be set, because a null value throws NullPointerException before the
            // sync is requested.
            withContext(UI_DISPATCHER) {
                // Sync with server
                UiUtils.sync(application, PostsConnector.postsSyncParamArgument(draftPost.topicId!!), 28)
            }
        }
    }

    /*
     * NETWORK EVENTS
     */

    @Suppress("unused", "UNUSED_PARAMETER")
    @Subscribe
    fun onPostCreationSuccess(event: PostsSyncEvent.CreatePostSuccessSyncEvent) {
        // The event's contents are not read, so any creation-success event received while
        // registered moves the view to SubmitSuccess.
        viewStatusLiveData.value = ViewStateChange.SubmitSuccess
    }

    @Suppress("unused", "UNUSED_PARAMETER")
    @Subscribe
    fun onPostCreationFailed(event: PostsSyncEvent.CreatePostFailedSyncEvent) {
        // Any creation-failure event, whatever post it concerns, moves the view to FatalError.
        viewStatusLiveData.value = ViewStateChange.FatalError
    }
}
