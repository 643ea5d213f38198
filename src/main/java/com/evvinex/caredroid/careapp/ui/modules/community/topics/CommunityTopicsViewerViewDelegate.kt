/*
 * Shows the posts of one community topic in a vertical list built from three stacked adapters: a
 * header for the upward load-more or progress row, the posts, and a footer for the downward one.
 * User actions (like, reply, jump to the replied-to post, vote, share, load more) are turned into
 * view events or module actions, and results come back through renderViewState. The first
 * RenderPosts state sets topic, which the share menu and FetchPostsFailed handling later read.
 * Each RenderPosts adds or removes the endless-scroll listeners and load-more rows depending on
 * whether the loaded posts reach the first and last ids in topic.postIds.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.net.Uri
import java.io.Serializable
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.community.showCommunityJoinPrompt
import com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment
import com.evvinex.caredroid.careapp.ui.view.eventhooks.CheckChangedGroupEventHook
import com.evvinex.caredroid.careapp.ui.view.eventhooks.QuiltedImageClickEventHook
import com.evvinex.caredroid.utils.DateUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter_extensions.items.ProgressItem
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnTopScrollListener
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import androidx.transition.applyVisibility
import androidx.transition.showSnackbar
import androidx.transition.createShareTextIntent
import androidx.transition.isCommunityUser

class CommunityTopicsViewerViewDelegate(
    lifecycleOwner: LifecycleOwner,
    view: View
) : BaseCaredroidViewDelegate(
    lifecycleOwner,
    view
) {

    /**
     * Set only by RenderPosts. FetchPostsFailed reads it only when posts are loaded, and posts are
     * loaded only by RenderPosts, so that path never reads it before it is set.
     */
    private lateinit var topic: Topic
    /**
     * At most one post is highlighted at a time. It is set by a tap on a reply-to container and
     * cleared when the user starts dragging the list or another reply-to target is chosen.
     */
    private var highlightedItem: CommunityPostItem? = null

    private val recyclerView = findViewById(R.id.module_community_posts_recyclerview) as RecyclerView
    private val toolbar = findViewById(R.id.module_community_posts_toolbar) as Toolbar
    private val replyButton = findViewById(R.id.module_community_posts_fab) as FloatingActionButton

    private val itemAdapter = ItemAdapter<CommunityPostItem>()
    private val headerAdapter = ItemAdapter<AbstractItem<out Any?, out RecyclerView.ViewHolder>>()
    private val footerAdapter = ItemAdapter<AbstractItem<out Any?, out RecyclerView.ViewHolder>>()
    /**
     * The adapter order fixes the row order: header rows come first, then posts, then footer rows.
     * Global positions therefore include the header rows, which is why the scroll listener
     * subtracts the header count.
     */
    private val fastAdapter = FastAdapter.with<IItem<out Any?, out RecyclerView.ViewHolder>, ItemAdapter<out AbstractItem<out Any?, out RecyclerView.ViewHolder>>>(
        mutableListOf(
            headerAdapter,
            itemAdapter,
            footerAdapter
        )
    )

    /**
     * Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
     */
    private val linearLayoutManager = LinearLayoutManager(context, 1, false)

    /**
     * Taken once when the delegate is built, so every RenderPosts of this instance sends analytics
     * with the same track-once key.
     */
    private val trackOnceId = DateUtils.getTimeNowUTCStr()
    /**
     * Holds the currently selected poll options for each post, keyed by post id. The vote button
     * sends only what is stored here for its post.
     */
    internal val selectedOptionsMap: MutableMap<String, List<String>> = mutableMapOf()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Any drag clears the highlight and redraws the highlighted row so that its highlight
            // is removed.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                highlightedItem?.requestHighlight = false
                highlightedItem?.let { fastAdapter.notifyAdapterItemChanged(itemAdapter.getAdapterPosition(it)) }
                highlightedItem = null
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && itemAdapter.adapterItemCount > 0) {
                // findFirstVisibleItemPosition counts header rows, so they are subtracted; it can
                // also return -1 (NO_POSITION), so the result is clamped to 0..count-1 of the post
                // adapter. Example: 5 posts, no header rows and a first visible position of 7 give
                // index 4.
                val position = Math.max(
                    0,
                    Math.min(
                        linearLayoutManager.findFirstVisibleItemPosition() - headerAdapter.adapterItemCount,
                        itemAdapter.adapterItemCount - 1
                    )
                )
                val item = itemAdapter.getAdapterItem(position)

                // Remember the first visible post so the topic reopens at the same place
                (ModulesProvider.getInstance().get(uri).getModuleSettings<CommunityTopicsViewerLocalSettings>())
                    .putInt("last_viewed_post_for_topic_id_" + item.topic.id, item.post.postNumber)

                // Reported each time scrolling settles, with the long id of the first visible
                // post.
                pushEvent(
                    CommunityTopicsViewerViewEvent.SyncPageOnce(
                        item.post.longId
                    )
                )
            }
        }
    }

    /**
     * Added only while the last loaded post is not the topic's last post id. onLoadMore shows a
     * progress footer and asks for the posts after the last loaded one, or -1 when nothing is
     * loaded.
     */
    private val onEndlessScrollListener = object : EndlessRecyclerOnScrollListener() {
        override fun onLoadMore(currentPage: Int) {
            footerAdapter.clear()
            footerAdapter.add(ProgressItem())

            pushEvent(
                CommunityTopicsViewerViewEvent.LoadMoreBottom(
                    itemAdapter.adapterItems.getOrNull(itemAdapter.adapterItemCount - 1)?.post?.longId ?: -1
                )
            )
        }
    }

    /**
     * Added only while the first loaded post is not the topic's first post id.
     */
    private val onEndlessTopScrollListener = object : EndlessRecyclerOnTopScrollListener(fastAdapter) {
        override fun onLoadMore(currentPage: Int) {
            // Same as tapping the load-more header: a progress row, then the page above the first
            // loaded post is asked for.
            headerAdapter.clear()
            headerAdapter.add(ProgressItem())

            pushEvent(
                CommunityTopicsViewerViewEvent.LoadMoreTop(
                    itemAdapter.adapterItems.getOrNull(0)?.post?.longId ?: -1
                )
            )
        }

        // Left empty so that reaching the top with nothing more to load has no effect.
        override fun onNothingToLoad() = Unit
    }

    init {
        // Stable ids let RecyclerView keep row identity across the diff-based updates in
        // renderViewState.
        fastAdapter.setHasStableIds(true)

        recyclerView.apply {
            layoutManager = linearLayoutManager
            addOnScrollListener(scrollListener)
            adapter = fastAdapter
        }

        // Navigation closes the module as a cancelled edit with a null result uri.
        toolbar.setNavigationOnClickListener {
            moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled().apply { withModuleResultUri(null) }.forPerson(uri).build()
            )
        }

        toolbar.inflateMenu(R.menu.toolbar_community_posts_menu)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_community_posts_share -> {
                    val title = getString(R.string.module_community_posts_menu_share)
                    val subject = getString(R.string.module_community_posts_menu_share_subject)
                    // The link is CommunityExecutor.baseUrl followed by the path segments "t" and
                    // the topic id. It relies on topic being set, so sharing depends on a
                    // RenderPosts having arrived first.
                    val body = context.getString(R.string.module_community_posts_menu_share_body, topic.title, Uri.parse(CommunityExecutor.baseUrl)
                        .buildUpon()
                        .appendPath("t")
                        .appendPath(topic.id)
                        .build().toString())
                    val intent = createShareTextIntent(title, subject, body, "Community topic", customProperties = hashMapOf<String, Serializable>(
                        "Category" to topic.categoryId,
                        "Topic" to topic.id
                    ))
                    moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionStartActivity(intent).forPerson(uri).build()
                    )
                    true
                }
                else -> false
            }
        }

        // Each hook's onBind picks which child view of a post row receives the clicks. Header and
        // footer rows return null and get no listener.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<out Any?, out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CommunityPostItem.ViewHolder) {
                    viewHolder.likeButton
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<out Any?, out RecyclerView.ViewHolder>>,
                item: IItem<out Any?, out RecyclerView.ViewHolder>
            ) {
                if (item is CommunityPostItem) {
                    val communityUser = context.isCommunityUser()
                    // Non-members always send a like; members unlike when they can no longer like
                    if (communityUser && !item.post.canPerformLike()) {
                        // When a member can neither like nor unlike, the tap sends nothing.
                        if (item.post.canPerformUnlike()) {
                            pushEvent(CommunityTopicsViewerViewEvent.UnlikePost(item.topic, item.post))
                        }
                    } else {
                        pushEvent(CommunityTopicsViewerViewEvent.LikePost(item.topic, item.post))
                    }
                }
            }
        })

        // The floating button opens the post editor for the topic with no target post number.
        replyButton.setOnClickListener {
            moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEdit().withSource("Topic - Add post").forPerson(uri).on("community_posts").withId(ModuleUri.getEntityId(uri)).build()
            )
        }

        fastAdapter.withEventHook(object : ClickEventHook<IItem<out Any?, out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CommunityPostItem.ViewHolder) {
                    viewHolder.replyButton
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<out Any?, out RecyclerView.ViewHolder>>,
                item: IItem<out Any?, out RecyclerView.ViewHolder>
            ) {
                if (item is CommunityPostItem) {
                    val actionEdit = ModuleUri.performActionEdit()
                        .withSource("Topic - Reply")

                    // position is the global FastAdapter position. The target post number is
                    // attached only when the clicked row is not at position 0.
                    if (position != 0) {
                        actionEdit
                            .withParcelableArgument(
                                CommunityPostsEditFragment.Parameters.KEY,
                                CommunityPostsEditFragment.Parameters(item.post.postNumber)
                            )
                    }

                    moduleCallback.onModuleActionAsked(
                        actionEdit.forPerson(uri).on("community_posts").withId(ModuleUri.getEntityId(uri)).build()
                    )
                }
            }
        })

        fastAdapter.withEventHook(object : ClickEventHook<IItem<out Any?, out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CommunityPostItem.ViewHolder) {
                    viewHolder.replyToUserContainer
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<out Any?, out RecyclerView.ViewHolder>>,
                item: IItem<out Any?, out RecyclerView.ViewHolder>
            ) {
                if (item is CommunityPostItem) {
                    // Only loaded posts are searched. If the replied-to post is outside the loaded
                    // pages, the tap does nothing.
                    val replyToPosition = itemAdapter.adapterItems.firstOrNull { it.post.postNumber == item.post.replyToPostNumber }

                    if (replyToPosition != null) {
                        val adapterPosition = itemAdapter.getAdapterPosition(replyToPosition)
                        recyclerView.smoothScrollToPosition(adapterPosition)

                        // The old highlight is cleared and redrawn before the new one is set,
                        // which keeps the single-highlight rule.
                        highlightedItem?.requestHighlight = false
                        // This is qualified with the delegate because the onClick parameter named
                        // fastAdapter shadows the field here.
                        highlightedItem?.let { this@CommunityTopicsViewerViewDelegate.fastAdapter.notifyAdapterItemChanged(itemAdapter.getAdapterPosition(it)) }
                        highlightedItem = null

                        replyToPosition.requestHighlight = true
                        highlightedItem = replyToPosition

                        // The HighlightCell payload lets the row update its highlight without a
                        // full rebind.
                        fastAdapter.notifyAdapterItemRangeChanged(adapterPosition, 1, CommunityPostItem.HighlightCell())
                    }
                }
            }
        })

        fastAdapter.withEventHook(object : CommunityTopicsViewerViewDelegateSetupImages(this@CommunityTopicsViewerViewDelegate) {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CommunityPostItem.ViewHolder) {
                    viewHolder.imagesLayout
                } else {
                    null
                }
            }
        })

        fastAdapter.withEventHook(object : ClickEventHook<IItem<out Any?, out RecyclerView.ViewHolder>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is CommunityPostItem.ViewHolder) {
                    viewHolder.pollsVoteNow
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<out Any?, out RecyclerView.ViewHolder>>,
                item: IItem<out Any?, out RecyclerView.ViewHolder>
            ) {
                if (item is CommunityPostItem) {
                    // A tap with no stored selection for this post sends no vote. The list is
                    // copied into an ArrayList for the event.
                    selectedOptionsMap[item.post.id]?.let { options ->
                        pushEvent(CommunityTopicsViewerViewEvent.CastVote(item.topic, item.post, ArrayList(options)))
                    }
                }
            }
        })

        fastAdapter.withEventHook(object : CommunityTopicsViewerViewDelegateSetupVote(this@CommunityTopicsViewerViewDelegate) {
            // Both the checkbox and radio groups are handed to the vote hook, so either kind of
            // poll is wired through the same hook.
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
                return if (viewHolder is CommunityPostItem.ViewHolder) {
                    mutableListOf(
                        viewHolder.pollsCheckboxGroup,
                        viewHolder.pollsRadioGroup
                    )
                } else {
                    null
                }
            }
        })

        // The list starts with a progress row in the header. It stays until a RenderPosts or
        // FetchPostsFailed state clears the header.
        headerAdapter.add(ProgressItem())
    }

    /**
     * The when is used as an expression, so each branch ends in Unit to match the return type.
     * States not handled here fall through to Unit.
     */
    override fun renderViewState(state: ViewState): Unit = when (state) {
        is CommunityTopicsViewerViewState.RenderPosts -> {
            // Must run first in this branch because everything below reads topic.
            topic = state.topic

            Analytics.builder().apply {
                mEvent.mTrackOnceKey = trackOnceId
            }.itemViewed("Community topic").apply {
                customProperty("Source", ModuleUri.getSource(uri))
                category(topic.categoryId)
                customProperty("Topic", topic.id)
                trackEvent()
            }

            // The share item is made visible here, once a topic is known.
            toolbar.menu.findItem(R.id.menu_community_posts_share).isVisible = true

            // commentsCount is both the plural quantity and the format argument.
            toolbar.title = context.resources.getQuantityString(
                R.plurals.module_community_posts_toolbar,
                topic.commentsCount,
                topic.commentsCount
            )

            replyButton.applyVisibility(topic.canReply)

            // Both ends are cleared before the checks below re-add load-more rows and listeners.
            // This keeps showLoadMoreHeader, which does not clear, from stacking rows.
            headerAdapter.clear()
            footerAdapter.clear()

            // state.posts must not be empty, because last() and first() throw on an empty list.
            // Example: the loaded posts end at the topic's last post id, so the footer stays empty
            // and downward endless loading is turned off.
            if (state.posts.last().longId == topic.postIds.last()) {
                recyclerView.removeOnScrollListener(onEndlessScrollListener)
            } else {
                showLoadMoreFooter()
                recyclerView.addOnScrollListener(onEndlessScrollListener)
            }

            if (state.posts.first().longId == topic.postIds.first()) {
                recyclerView.removeOnScrollListener(onEndlessTopScrollListener)
            } else {
                showLoadMoreHeader()
                recyclerView.addOnScrollListener(onEndlessTopScrollListener)
            }

            // animate is true only for the post whose long id equals state.animatePostId.
            val items = state.posts.map { post ->
                CommunityPostItem(
                    post,
                    state.topic,
                    context.isCommunityUser(),
                    state.animatePostId == post.longId
                )
            }

            // The diff callback updates only the changed post rows instead of replacing the whole
            // list.
            FastAdapterDiffUtil.set(itemAdapter, items, CommunityPostsDiffCallback())

            recyclerView.requestLayout()

            if (state.scrollToPostId != null) {
                // If the requested post is not among the loaded ones, no scroll happens.
                val position = itemAdapter.adapterItems.firstOrNull { it.post.longId == state.scrollToPostId }
                if (position != null) {
                    val scrollToPosition = itemAdapter.getAdapterPosition(position)

                    // An offset of 0 puts the post's top edge at the top of the list, unlike
                    // smoothScrollToPosition, which only brings it into view.
                    linearLayoutManager.scrollToPositionWithOffset(scrollToPosition, 0)
                }
            }

            Unit
        }

        is CommunityTopicsViewerViewState.JoinCommunity -> {
            showCommunityJoinPrompt(
                state.source,
                onJoinClicked = { joinUri ->
                    moduleCallback.onModuleActionAsked(
                        joinUri
                    )
                }
            )
            Unit
        }

        is CommunityTopicsViewerViewState.LikePostSuccess -> {

            // The loaded item with the same post id receives the updated post, and only that row
            // is redrawn. If no loaded item matches, the state is ignored.
            state.post.let { post ->
                (itemAdapter.adapterItems.withIndex().firstOrNull { it.value.post.id == post.id })
                        ?.let {
                            it.value.post = post
                            fastAdapter.notifyAdapterItemChanged(itemAdapter.getAdapterPosition(it.value))
                        }
            }
            Unit
        }

        is CommunityTopicsViewerViewState.LikePostFailed -> {
            rootView.showSnackbar(text = state.reason)
            Unit
        }

        is CommunityTopicsViewerViewState.CastVoteFailed -> {
            rootView.showSnackbar(text = state.reason)
            Unit
        }

        is CommunityTopicsViewerViewState.FetchPostsFailed -> {
            // A null reason shows no snackbar, but the progress rows are still replaced below.
            state.reason?.let {
                rootView.showSnackbar(text = it)
            }
            // The progress rows of the failed request are removed, and load-more rows come back
            // only on the ends that have not reached the topic's first or last post, so the user
            // can retry by tapping.
            headerAdapter.clear()
            footerAdapter.clear()

            if (itemAdapter.adapterItemCount > 0) {
                if (itemAdapter.adapterItems.first().post.longId != topic.postIds.first()) {
                    showLoadMoreHeader()
                }
                if (itemAdapter.adapterItems.last().post.longId != topic.postIds.last()) {
                    showLoadMoreFooter()
                }
            }
            Unit
        }

        else -> Unit
    }

    /**
     * Clears the footer first, then leaves a progress row followed by a tappable load-more row.
     * Tapping replaces both with a single progress row and asks for the posts after the last
     * loaded one, or -1 when none are loaded.
     */
    fun showLoadMoreFooter() {
        footerAdapter.clear()
        footerAdapter.add(ProgressItem())
        footerAdapter.add(LoadMoreItem().apply {
            withOnItemClickListener { _, _, _, _ ->
                footerAdapter.clear()
                footerAdapter.add(ProgressItem())
                pushEvent(
                    CommunityTopicsViewerViewEvent.LoadMoreBottom(
                        itemAdapter.adapterItems.getOrNull(itemAdapter.adapterItemCount - 1)?.post?.longId ?: -1
                    )
                )
                true
            }
        })
    }

    /**
     * Appends without clearing, so callers clear the header first. Tapping swaps the header to a
     * progress row and asks for the posts before the first loaded one, or -1 when none are loaded.
     */
    fun showLoadMoreHeader() {
        headerAdapter.add(LoadMoreItem().apply {
            withOnItemClickListener { _, _, _, _ ->
                headerAdapter.clear()
                headerAdapter.add(ProgressItem())
                pushEvent(
                    CommunityTopicsViewerViewEvent.LoadMoreTop(
                        itemAdapter.adapterItems.getOrNull(0)?.post?.longId ?: -1
                    )
                )
                true
            }
        })
    }
}
