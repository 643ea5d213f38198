package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import kotlinx.coroutines.launch

/**
 * Builds the topic viewer state from local posts, centered on the requested or last viewed post,
 * and triggers syncs for missing pages.
 */
class LoadDataCoroutine(private val presenter: CommunityTopicsViewerPresenter) {

    fun load() {
        val topic = Content.get().getBaseDao(Topic::class.java).queryBuilder().where().eq("id", presenter.topicId()).queryForFirst()

        // A missing topic or one with no post ids renders nothing and starts no sync.
        if (topic?.postIds.isNullOrEmpty()) return

        if (topic?.postIds != presenter.postIds) {
            // If the post ids of the topic have changed, clear out the paged calls
            // so we can re-sync a new set of pages
            presenter.syncOncePages.clear()


            // On first load the stored ids are empty, so no delta sync runs here; the first-load
            // branch below syncs the requested page instead.
            if (!presenter.postIds.isEmpty()) {
                // Get the ids we don't already have
                val postIdsToSync = (topic?.postIds ?: emptyList()).filter { id ->
                    presenter.postIds.none { it == id }
                }

                presenter.syncPosts(postIdsToSync)
            }
        }

        presenter.postIds = topic?.postIds ?: emptyList()

        val localPosts = presenter.queryPosts()

        // Page index -> post ids on that page
        val pages = topic?.postIds?.chunked(20).orEmpty().mapIndexed { page, ids ->
            page to ids
        }.toMap()

        val postIdToPageMap = pages.flatMap {
            it.value.map { id ->
                id to it.key
            }
        }.toMap()

        val localPostIds = localPosts.map { it.longId }.toSet()
        // A page counts as local only when every one of its posts is already stored.
        val localPages = pages.filter { localPostIds.containsAll(it.value) }.keys
        val pageCount = pages.keys.size

        // Grab the requested post from the URI or the last viewed post and center the
        // data around that post
        val postNumber = ModuleUri.getParcelableArguments<CommunityTopicsViewerFragment.Parameters>(presenter.uri, CommunityTopicsViewerFragment.Parameters.KEY)?.requestedPostNumber
                ?: presenter.lastViewedPostNumber()

        val fullTopic = topic ?: return
        // Make sure the request posts isn't out of range
        val fullTopicPostNumber = if (postNumber > fullTopic.postIds.size)
            fullTopic.postIds.last()
        else
            fullTopic.postIds[postNumber - 1]

        // Get the page the post is on
        val requestedPostPage = postIdToPageMap[fullTopicPostNumber] ?: -1

        // Nothing is rendered until the requested post's whole page is local.
        if (requestedPostPage in localPages) {
            val currentPost = localPosts.firstOrNull { it.longId == fullTopicPostNumber }

            // Once the initial page of data has arrived, query and show
            // the rest of the sync'd data as necessary.
            val posts: List<Post> =
                    currentPost?.let {
                        val currentPostPage = postIdToPageMap.getValue(currentPost.longId)

                        ArrayList<Post>().apply {
                            // Get posts on the requested page and on the pages before it
                            var previousPage = currentPostPage

                            // Collects only the contiguous run of local pages around the requested
                            // page, stopping at the first gap.
                            while (previousPage >= 0 && previousPage in localPages) {
                                addAll(localPosts.filter { it.longId in (pages[previousPage]?.toSet().orEmpty()) })

                                previousPage--
                            }

                            // Get posts after the requested post
                            var nextPage = currentPostPage + 1

                            while (nextPage < pageCount && nextPage in localPages) {
                                addAll(localPosts.filter { it.longId in (pages[nextPage]?.toSet().orEmpty()) })

                                nextPage++
                            }
                        }.sortedBy { it.longId }
                    }.orEmpty()


            presenter.mainScope.launch {
                // The scroll target is cleared once used, so later reloads keep the user's
                // position.
                val scrollTo = if (presenter.scrollToRequestedPost) {
                    // Make sure the scroll to post only happens once on any given page load
                    fullTopicPostNumber.also {
                        presenter.scrollToRequestedPost = false
                    }
                } else null

                presenter.pushState(CommunityTopicsViewerViewState.RenderPosts(fullTopic, posts, presenter.animatePostId, scrollTo))

                presenter.animatePostId = null
            }
        }

        // Only the first load syncs the requested page; it is recorded in syncOncePages so it is
        // not fetched again.
        if (presenter.firstLoad) {
            presenter.firstLoad = false

            val page = postIdToPageMap[fullTopicPostNumber] ?: -1
            val postIds = pages[page].orEmpty()

            presenter.syncOncePages += page
            presenter.syncPosts(postIds)
        }
    }
}
