package com.evvinex.caredroid.careapp.service.sync.connectors.community

import androidx.transition.deserialize
import androidx.transition.isPresent
import androidx.transition.toJson

import android.content.Context

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.TopicsApi
import com.evvinex.caredroid.careapp.service.api.community.model.CreateTopicBody
import com.evvinex.caredroid.careapp.service.api.community.model.TopicsResponse
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCacheController
import com.j256.ormlite.stmt.DeleteBuilder

import retrofit2.Response

class TopicsConnector : BaseCommunityConnector<Topic, Person>(TopicsConnector) {

    override fun onStart(parent: Person) {
        EventProvider.BUS.post(TopicsSyncEvent.StartTopicSyncEvent())
    }

    override fun onFinish(parent: Person) {
        EventProvider.BUS.post(TopicsSyncEvent.SuccessTopicSyncEvent())
    }

    override fun onFailed(parent: Person, ex: Exception) {
        EventProvider.BUS.post(TopicsSyncEvent.FailureTopicSyncEvent())
    }

    /**
     * A topic that was sent loses its new flag in the stored row, which tells a created topic
     * from a failed one.
     */
    override fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: Person, entity: Topic) {
        super.postEntity(context, content, session, parameters, parent, entity)
        if (dao.queryForId(entity.localId)?.isNew == false) {
            EventProvider.BUS.post(TopicsSyncEvent.CreateTopicSuccessSyncEvent())
        }
    }

    override fun broadcastPostException(context: Context, content: Content, ex: Exception, entity: Topic) {
        EventProvider.BUS.post(TopicsSyncEvent.CreateTopicFailedSyncEvent())
    }

    data class TopicsQuery(val categoryId: Long, val page: Int)

    companion object : BaseCommunityModuleApi<Topic, Person, TopicsResponse>() {
        /**
         * The query is stored as JSON under argument key 27; get and handleResponse read it back
         * from the same key.
         */
        fun topicsSyncParamArgument(categoryId: Long, page: Int): SyncParameters.Argument =
            SyncParameters.Argument(27, TopicsQuery(categoryId, page).toJson())

        /**
         * A sync that names no topics query (one of every pending content type) has nothing to
         * fetch: null, which the base API ignores.
         */
        override fun get(parameters: SyncParameters): Response<TopicsResponse>? {
            val topicsQuery =
                deserialize(parameters.getArguments(27), TopicsQuery::class.java) ?: return null
            // A categoryId of -1 asks for the latest topics with no category filter; -2 passes the
            // ids of every category that is not a favorite; any other value asks for that one
            // category.
            val disposable =
                when (topicsQuery.categoryId) {
                    -1L ->
                        TopicsApi.instance.latestTopics(
                            topicsQuery.page,
                            null
                        )
                    // -2L: latest topics of all categories that are not favorites
                    -2L ->
                        TopicsApi.instance.latestTopics(
                            topicsQuery.page,
                            Content.get().getBaseDao(Category::class.java).queryForAll()
                                .filterNot { it.isFavorite }.map { it.longId }
                        )
                    else ->
                        TopicsApi.instance
                            .topics(topicsQuery.categoryId, topicsQuery.page)
                }
            return disposable.execute()
        }

        /**
         * The stale refs are collected and deleted before the body is read, so an empty or failed
         * body still removes the topics from this page onward, with their posts.
         */
        override fun handleResponse(response: Response<TopicsResponse>, parameters: SyncParameters) {
            val content = Content.get()

            val topicsQuery =
                deserialize(parameters.getArguments(27), TopicsQuery::class.java)!!

            // Posts belonging to topic may be stale
            val topicRefs =
                ContentProcessor.getStaleRefsWithinRange(
                    content, clazz, "category_id", topicsQuery.categoryId, "page", topicsQuery.page,
                    "page", Int.MAX_VALUE)

            val postDao = Content.get().getBaseDao(Post::class.java)
            // Every post stored under a stale topic is deleted first, so no post is left pointing
            // at a topic that is dropped by the next line.
            topicRefs.keys.forEach {
                val deleteBuilder: DeleteBuilder<Post, Long> = postDao.deleteBuilder()
                deleteBuilder.where().eq("topic_id", it)
                deleteBuilder.delete()
            }
            ContentProcessor.deleteStaleRefs(content, clazz, topicRefs)

            response.body()?.also { rsp ->

                rsp.topicList?.topics?.forEach { topic ->
                    topic.page =
                        if (topicsQuery.categoryId < 0) {
                            // combined category caching
                            0
                        } else {
                            // For a real category the page number is kept, so the stale range
                            // query above can find topics from this page onward.
                            topicsQuery.page
                        }
                    topic.posters.forEach { poster ->
                        poster.user = rsp.users?.first { it.longId == poster.userId }
                    }
                    ContentProcessor.handle(Content.get().getBaseDao(clazz), topic)
                }

                // Only the negative ids, -1 for all latest topics and -2 for the non-favorite
                // ones, keep a page-id cache; a real category relies on the page stored on each
                // topic.
                when (topicsQuery.categoryId) {
                    -2L, -1L -> {
                        // clear cached pages  if first page is requested
                        if (topicsQuery.page == 0) {
                            // A request for page 0 starts the list again, so the saved ids and
                            // every next-page flag are wiped before page 0 is stored; later pages
                            // are added on top.
                            CommunityCacheController.clearTopicsIdsCache(topicsQuery.categoryId)
                            CommunityCacheController.nextPageCache.edit().clear().apply()
                        }

                        // Create next page cache
                        CommunityCacheController.putTopicsForCategory(
                            categoryId = topicsQuery.categoryId,
                            ids = rsp.topicList?.topics.orEmpty().map { topc -> topc.longId },
                            nextPage = rsp.topicList?.moreTopicsUrl.isPresent(),
                            page = topicsQuery.page)
                    }
                }
                // The base DAO tells no one of its writes: the topic lists are told here, once the
                // page caches they read are written too.
                Content.get().getBaseDao(clazz).notifyContentChanges()
            }
        }

        /**
         * entity.raw must not be null, or the !! throws before any request is sent. The forum
         * answers with the topic's first post: the draft keeps its topic id, so the next fetch
         * updates this row.
         */
        override fun post(parent: Person, entity: Topic): Response<*> {
            return TopicsApi.instance
                .createTopic(
                    CreateTopicBody(
                        entity.categoryId,
                        entity.title,
                        entity.raw!!
                    ))
                .execute()
                .also { rsp -> rsp.body()?.let { entity.id = it.topicId?.toString(); Content.get().getBaseDao(clazz).update(entity) } }
        }
    }
}
