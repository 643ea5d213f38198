/*
 * Finds the page of the current topic's post ids that holds the last viewed post, records it in
 * syncOncePages and syncs that page.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Topic

internal fun CommunityTopicsViewerPresenter.refetchPosts() {
    val topic = Content.get().getBaseDao(Topic::class.java).queryBuilder()
        .apply { where().eq("id", topicId()) }.queryForFirst()!!
    val existingPosts = queryPosts()
    // Posts are synced in pages of 20 ids
    val allPostsGroups = topic.postIds.chunked(20)
    val allPostsPages = allPostsGroups.mapIndexed { index, longs -> index to longs }.toMap()
    val groupPerPostReference = allPostsPages.flatMap { group -> group.value.map { it to group.key } }.toMap()
    val existingPostIds = existingPosts.map { post -> post.longId }.toSet()
    val allPostsPagesAvailable = allPostsPages.filter { existingPostIds.containsAll(it.value) }

    // Scroll progress past the id count falls back to the last id. Otherwise it is treated as
    // 1-based: progress 25 picks index 24, which falls in page 1 (indices 20 to 39).
    val page = (groupPerPostReference[lastViewedPostNumber().let { scrollProgress ->
        when (scrollProgress > topic.postIds.size) {
            true -> topic.postIds.last()
            false -> topic.postIds[(scrollProgress - 1)]
        }
    }] ?: -1)
    syncOncePages += page
    syncPosts(allPostsPages[page] ?: listOf())
}
