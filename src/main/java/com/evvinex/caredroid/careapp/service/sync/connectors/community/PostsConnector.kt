/*
 * Syncs forum posts for a person, with the companion object acting as the module API that fetches
 * a topic's posts and creates new ones. The connector itself only posts bus events when a sync
 * succeeds or fails and when a post is created or fails. A fetch is driven by a PostsQuery that
 * postsSyncParamArgument writes as JSON under sync argument 28. get reads it back to choose the
 * call, and handleResponse reads it again for the topic id. The fetched topic is merged into the
 * cache with its post id list replaced, and cached posts of that topic that are missing from the
 * stream are deleted. Each returned post is then stored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import androidx.transition.deserialize
import androidx.transition.toJson

import android.content.Context

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.CreatePostBody

import retrofit2.Response

/**
 * The connector passes its own companion object as the API, so its fetches and creates run through
 * the methods below.
 */
class PostsConnector : BaseCommunityConnector<Post, Person>(PostsConnector) {

    override fun onStart(parent: Person) {
    }

    override fun onFinish(parent: Person) {
        EventProvider.BUS.post(PostsSyncEvent.SuccessPostsSyncEvent())
    }

    override fun onFailed(parent: Person, ex: Exception) {
        EventProvider.BUS.post(PostsSyncEvent.FailurePostsSyncEvent())
    }

    /**
     * A post that was sent loses its new flag in the stored row, which tells a created post from
     * a failed one.
     */
    override fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: Person, entity: Post) {
        super.postEntity(context, content, session, parameters, parent, entity)
        // If the row is gone, queryForId gives null, so no success event is posted.
        if (dao.queryForId(entity.localId)?.isNew == false) {
            EventProvider.BUS.post(PostsSyncEvent.CreatePostSuccessSyncEvent())
        }
    }

    override fun broadcastPostException(context: Context, content: Content, ex: Exception, entity: Post) {
        // The failure event is posted whatever the exception is, since ex is not inspected.
        EventProvider.BUS.post(PostsSyncEvent.CreatePostFailedSyncEvent())
    }

    companion object : BaseCommunityModuleApi<Post, Person, Topic> () {

        @JvmStatic
        fun postsSyncParamArgument(topicId: Long, postIds: List<Long> = listOf()): SyncParameters.Argument {
            // Key 28 is shared with get and handleResponse, so it must change in all three places
            // together.
            return SyncParameters.Argument(28, PostsQuery(topicId, postIds).toJson())
        }

        override fun get(parameters: SyncParameters): Response<Topic>? {
            val argument = parameters.getArguments(28)
            // A sync that names no posts query (one of every pending content type) has nothing to
            // fetch: null, which the base API ignores.
            val query = deserialize(argument, PostsQuery::class.java) ?: return null
            val postIds = query.postIds
            val topicId = query.topicId
            // For example, PostsQuery(7, []) fetches every post of topic 7, while PostsQuery(7,
            // [3, 4]) asks only for posts 3 and 4.
            return when (postIds.isEmpty()) {
                true -> PostsApi.instance.posts(topicId).execute()
                false -> PostsApi.instance.postsByIds(topicId, postIds).execute()
            }
        }

        override fun handleResponse(response: Response<Topic>, parameters: SyncParameters) {
            val externalContent = Content.get()

            val argument = parameters.getArguments(28)
            // The not-null assertion holds because handleResponse only follows a non-null response
            // from get, and get returns null when the query is absent.
            val query = deserialize(argument, PostsQuery::class.java)!!
            val topicId = query.topicId

            val topicDao = Content.get().getBaseDao(Topic::class.java)

            // The topic is merged and stale posts pruned only when the body carries a post stream;
            // the posts further down are stored either way.
            response.body()?.let { body ->
                body.postStream?.stream?.let { postIds ->
                    body.page = 0
                    // Keep the locally cached excerpt when merging the fetched topic
                    ContentProcessor.handle(topicDao, body, object : ContentProcessor.MergeCallback<Topic> {
                        override fun columnsForMerge(): Array<String>? {
                            return arrayOf("mobile_excerpt")
                        }

                        override fun merge(cached: Topic, temp: Topic) {
                            temp.mobileExcerpt = cached.mobileExcerpt
                        }
                    })

                    val topic = topicDao.queryForEq("id", topicId.toString()).first()
                    if (topic != null) {
                        // The stream's ids replace the stored list wholesale and in stream order,
                        // and observers are notified only after the update is written.
                        topic.postIds.clear()
                        topic.postIds.addAll(postIds)
                        topicDao.update(topic)
                        topicDao.notifyContentChanges()
                    }

                    // For example, if cached posts 1, 2 and 3 belong to the topic and the stream
                    // is [2, 3, 5], removing 2 and 3 leaves 1, which is deleted; ids are removed
                    // in their string form.
                    val staleRefs = ContentProcessor.getStaleRefs(externalContent, clazz, "topic_id", topicId)
                    for (postId in postIds) {
                        staleRefs.remove(postId.toString())
                    }
                    ContentProcessor.deleteStaleRefs(externalContent, clazz, staleRefs)
                }
            }
            response.body()?.posts()?.let { posts ->
                posts.forEach {
                    // Each post is handled on its own, with no merge callback.
                    ContentProcessor.handle(Content.get().getBaseDao(clazz), it)
                }
            }
        }

        override fun post(parent: Person, entity: Post): Response<*>? {
            // A draft must have topicId and raw set, otherwise a NullPointerException is thrown
            // before any request is made.
            val topicId = entity.topicId!!
            val body = entity.raw!!
            val replyToPostNumber = entity.replyToPostNumber
            val createPostBody = CreatePostBody(topicId, body, replyToPostNumber)
            // The forum answers with the new post: the draft keeps its id, so the next fetch
            // updates this row.
            return PostsApi.instance.createPost(createPostBody).execute()
                .also { rsp -> rsp.body()?.let { entity.id = it.id; Content.get().getBaseDao(clazz).update(entity) } }
        }
    }

    /**
     * Two queries are equal when their topic ids match and their post id lists match element by
     * element in order; hashCode combines the same two values, so it stays consistent with equals.
     */
    class PostsQuery(val topicId: Long, val postIds: List<Long>) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PostsQuery) return false
            if (topicId != other.topicId) return false
            if (postIds != other.postIds) return false
            return true
        }

        override fun hashCode(): Int {
            return topicId.hashCode() * 31 + postIds.hashCode()
        }

        override fun toString(): String {
            return "PostsQuery(topicId=$topicId, postIds=$postIds)"
        }
    }
}
