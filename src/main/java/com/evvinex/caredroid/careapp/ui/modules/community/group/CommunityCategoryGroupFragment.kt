/*
 * Shows a pull-to-refresh, endlessly scrolling list of community topics for the category id
 * carried in the fragment's uri; only the "all" and "favorites" ids are accepted. onViewCreated
 * builds one FastAdapter over a topic adapter and a footer adapter, routes item clicks to the
 * parent ModuleCallback, starts the syncs and observes two view-model streams through
 * ViewStateObserver. Fetch outcomes stop the spinners and clear the footer or show a retry footer.
 * Data updates diff the topics into the list and attach the scroll listener only while a next page
 * exists. Each next page is the highest loaded page plus one.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCacheController
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.topics.LoadMoreItem
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.networksupport.NetworkController
import com.evvinex.caredroid.utils.DateUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter_extensions.items.ProgressItem
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener
import com.walmart.caredroid.R
import androidx.transition.applyVisibility
import com.evvinex.caredroid.careapp.ui.utils.hide
import com.evvinex.caredroid.careapp.ui.utils.show
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import androidx.transition.closeKeyboardWithDelay
import com.evvinex.caredroid.careapp.ui.common.viewmodel.viewModelProvider
import androidx.transition.snackbarCheckInternet
import androidx.transition.snackbarSomethingWentWrong

/**
 * A [Fragment] subclass. Use the [CommunityCategoryGroupFragment.newInstance] factory
 * method to create an instance of this fragment.
 */
class CommunityCategoryGroupFragment : BaseFragment() {
    @BindView(R.id.module_community_topics_recyclerview) lateinit var recyclerView: RecyclerView
    @BindView(R.id.module_community_topics_progress_bar) lateinit var progressBar: ProgressBar
    @BindView(R.id.module_community_topics_toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.module_community_topics_fab) lateinit var newTopicButton: FloatingActionButton
    @BindView(R.id.module_community_topics_swipe_refresh) lateinit var swipeRefresh: SwipeRefreshLayoutExt
    lateinit var fastAdapter: FastAdapter<IItem<*, *>>
    lateinit var itemAdapter: ItemAdapter<CommunityTopicItem>
    lateinit var footerAdapter: ItemAdapter<AbstractItem<*, *>>
    lateinit var onScrollListener: EndlessRecyclerOnScrollListener
    var loadMore: Boolean = true
    /**
     * The lambda runs only when the view model is first created, so categoryId() reads the uri at
     * that point.
     */
    val topicViewModel by viewModelProvider { CommunityCategoryGroupViewModel(categoryId()) }
    /**
     * Resolved on first use; if the parent fragment is not a ModuleCallback, the cast throws
     * ClassCastException.
     */
    val moduleCallback by lazy { parentFragment as ModuleCallback }
    var loadMoreRequested = false
    /**
     * Built once per fragment instance from TAG and the current UTC time, then set as the
     * track-once key on every screen event this instance sends.
     */
    val trackOnceId: String = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())

    /**
     * Any category id other than the two handled ones makes error() throw IllegalStateException,
     * and the same holds for the toolbar title below.
     */
    fun analyticsName(): String {
        return when (categoryId()) {
            Category.CATEGORY_ID_ALL -> "All categories"
            Category.CATEGORY_ID_FAVORITES -> "Favorite categories"
            else -> error("Unsupported category id")
        }
    }

    /**
     * Asks the parent to close with a cancelled result, passing the optional result uri along.
     */
    fun exit(moduleResultUri: Uri? = null) {
        moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(moduleResultUri)
                        .forPerson(uri)
                        .build()
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_community_topics

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.setNavigationOnClickListener { exit() }
        toolbar.setTitle(
                when (categoryId()) {
                    Category.CATEGORY_ID_ALL -> R.string.module_community_categories_all
                    Category.CATEGORY_ID_FAVORITES -> R.string.module_community_categories_home
                    else -> error("Unsupported category id")
                }
        )

        newTopicButton.applyVisibility(false)

        // Pull-to-refresh always refetches page 0, whatever pages are already loaded.
        swipeRefresh.setSwipeableChildren(recyclerView)
        swipeRefresh.setOnRefreshListener {
            fetchTopics(0)
        }
        // Stays visible until the first fetch outcome or data update hides it.
        progressBar.show()
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        itemAdapter = ItemAdapter.items()
        footerAdapter = ItemAdapter.items()
        // Topics come first and footer items second, so the progress or retry footer always sits
        // below the last topic.
        fastAdapter = FastAdapter.with(mutableListOf(itemAdapter, footerAdapter))
        // Every click is cast to CommunityTopicItem and opens that topic's viewer; returning true
        // marks the click as consumed.
        fastAdapter.withOnClickListener { _, _, item, _ ->
            moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionViewer()
                            .withSource(analyticsName())
                            .forPerson(uri)
                            .on("community_topics")
                            .withId((item as CommunityTopicItem).topic.id)
                            .build()
            )
            true
        }
        // Bound only to the "posted in" area of topic rows; other view holders return null and get
        // no hook. A click opens the topic's category rather than the topic.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder) =
                    if (viewHolder is CommunityTopicItem.ViewHolder) viewHolder.postedInContainer else null

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionViewer()
                                .withSource(analyticsName())
                                .forPerson(uri)
                                .on("community")
                                .withId((item as CommunityTopicItem).topic.categoryId)
                                .build()
                )
            }
        })
        // Records that the user reached the end even when no further page exists, because
        // showLoadMoreFooter adds a retry footer only after such a request.
        onScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore(currentPage: Int) {
                clearFooter()
                loadMoreRequested = true
                if (loadMore) {
                    // Needs at least one loaded topic: with none, max() returns null and the !!
                    // throws. If pages 0 and 1 are loaded, lastPage is 1 and page 2 is requested.
                    val lastPage = topicViewModel.categoriesAndTopics.value!!.topics.map { it.page }.max()!!
                    loadMore(lastPage + 1)
                }
            }
        }
        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter
        sync(25)
        fetchTopics(0)

        // Kind 1 treats the values as topic data. Both observers use viewLifecycleOwner, so they
        // stop when the view is destroyed.
        topicViewModel.categoriesAndTopics.observe(viewLifecycleOwner, ViewStateObserver(
                1,
                this
        ))

        // Unlike the hook above, this one checks the item type instead of casting. It opens the
        // editor for a new post on the tapped topic.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {
            override fun onBind(holder: RecyclerView.ViewHolder?): View? =
                    if (holder is CommunityTopicItem.ViewHolder) holder.replyButton else null

            override fun onClick(view: View?, position: Int, adapter: FastAdapter<IItem<*, *>>?, item: IItem<*, *>?) {
                if (item is CommunityTopicItem) {
                    moduleCallback.onModuleActionAsked(
                            ModuleUri.performActionEdit()
                                    .withSource(analyticsName())
                                    .forPerson(uri)
                                    .on("community_posts")
                                    .withId(item.topic.id)
                                    .build()
                    )
                }
            }
        })

        topicViewModel.viewStatusLiveData.observe(
                viewLifecycleOwner,
                ViewStateObserver(0, this)
        )
    }

    /**
     * Closes any keyboard left open by a screen shown earlier, after a delay.
     */
    override fun onResume() {
        super.onResume()
        activity?.closeKeyboardWithDelay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every fetch, including refreshes and later pages, goes through one sync call carrying this
     * category id and page number.
     */
    fun fetchTopics(page: Int) {
        sync(
                27,
                TopicsConnector.topicsSyncParamArgument(
                        categoryId(),
                        page
                )
        )
    }

    fun categoryId() = ModuleUri.getEntityId(uri)


    fun clearFooter() {
        footerAdapter.clear()
    }

    /**
     * The unchecked cast inside onChanged depends on kind: 0 expects ViewStateChange values and 1
     * expects CategoriesAndTopics.
     */
    private class ViewStateObserver<T>(
            private val kind: Int,
            private val fragment: CommunityCategoryGroupFragment
    ) : Observer<T> {
        override fun onChanged(data: T) {
            when (kind) {
                0 -> {
                    if (data != null) {
                        val viewState = data as ViewStateChange
                        // No network and a failed fetch stop both spinners in the same way and
                        // differ only in the snackbar. Any other state is ignored.
                        if (viewState == ViewStateChange.NoNetwork) {
                            fragment.progressBar.hide()
                            fragment.swipeRefresh.isRefreshing = false
                            fragment.showLoadMoreFooter()
                            fragment.snackbarCheckInternet()
                        } else if (viewState == ViewStateChange.FetchFailure) {
                            fragment.progressBar.hide()
                            fragment.swipeRefresh.isRefreshing = false
                            fragment.showLoadMoreFooter()
                            fragment.snackbarSomethingWentWrong()
                        } else if (viewState == ViewStateChange.FetchSuccess) {
                            fragment.progressBar.hide()
                            fragment.swipeRefresh.isRefreshing = false
                            fragment.clearFooter()
                        }
                    }
                }
                1 -> {
                    val topics = data as CommunityCategoryGroupViewModel.CategoriesAndTopics
                    // Uses the per-category flag stored in the cache under the category id as a
                    // string; with no entry it is false, so paging stays off.
                    val loadMore = CommunityCacheController.nextPageCache.getBoolean(
                            fragment.categoryId().toString(), false)
                    // The endless-scroll listener is attached only while more pages exist and is
                    // detached otherwise, so scrolling stops triggering page loads once the last
                    // page is in. It is removed first, so it is never attached twice.
                    fragment.recyclerView.removeOnScrollListener(fragment.onScrollListener)
                    if (loadMore) {
                        fragment.recyclerView.addOnScrollListener(fragment.onScrollListener)
                    }
                    fragment.loadMore = loadMore
                    //track screen
                    Analytics.builder().apply { mEvent.mTrackOnceKey = fragment.trackOnceId }.screenInteraction()
                            .customProperty("Name", fragment.analyticsName())
                            .customProperty("Action", "View")
                            .customProperty("Source", ModuleUri.getSource(fragment.uri))
                            .trackEvent()
                    // Reset after each update, so a later failure adds no retry footer unless the
                    // user scrolls to the end again.
                    fragment.loadMoreRequested = false
                    fragment.clearFooter()
                    val diffUtil = CommunityTopicsDiffCallback()
                    // categoryName is null when the map has no entry for the topic's category.
                    val items = topics.topics.map { topic ->
                        var categoryName = topics.categoryNameMap.get(topic.categoryId)
                        CommunityTopicItem(topic, categoryName)
                    }
                    // Diffing against the current items means only changed rows are rebound, not
                    // the whole list.
                    FastAdapterDiffUtil.set(fragment.itemAdapter, items, diffUtil)
                    fragment.progressBar.hide()
                }
            }
        }
    }

    /**
     * When offline, no fetch is made; the user gets a retry footer and a snackbar instead. When
     * online, a progress footer is shown until a fetch outcome or data update clears it.
     */
    fun loadMore(nextPage: Int) {
        clearFooter()
        if (!NetworkController.getInstance().isOnline) {
            showLoadMoreFooter()
            snackbarCheckInternet()
        } else {
            footerAdapter.add(ProgressItem().withEnabled(true))
            fetchTopics(nextPage)
        }
    }

    fun showLoadMoreFooter() {
        clearFooter()
        // Left empty when no load-more was requested, so a failed refresh adds no footer. The
        // retry click works out the next page the same way onLoadMore does.
        if (loadMoreRequested) {
            footerAdapter.add(LoadMoreItem().withOnItemClickListener(
                    { _, _, _, _ ->
                        loadMore(topicViewModel.categoriesAndTopics.value!!.topics.map { it.page }.max()!! + 1)
                        true
                    }
            ))
        }
    }

    companion object {
        val TAG = CommunityCategoryGroupFragment::class.java.canonicalName

        /**
         * The uri given here supplies both the category id and the person used in every module
         * action.
         */
        @JvmStatic fun newInstance(uri: Uri): CommunityCategoryGroupFragment =
                setupInstance(CommunityCategoryGroupFragment(), uri, false)
    }
}
