/*
 * Shows the topics of one community category, whose id comes from the fragment's uri, as a paged
 * list with a footer below it. Fetches go through sync with a page number. Results come back
 * through two LiveData streams of the topics view model, and each is handled by a
 * CommunityCategoryObserver that writes into this fragment's public fields. Reaching the end of
 * the list, or tapping the load-more footer, requests the page after the highest one loaded. A
 * favorite presenter's persisted and one-shot states share one handler, and every navigation is
 * sent as a module uri to the parent's ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.net.Uri
import java.io.Serializable
import com.evvinex.caredroid.careapp.ui.utils.hide
import com.evvinex.caredroid.careapp.ui.utils.show
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoritePresenter
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewModel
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
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import androidx.transition.closeKeyboardWithDelay
import com.evvinex.caredroid.careapp.ui.common.viewmodel.viewModelProvider
import androidx.transition.createShareTextIntent
import androidx.transition.isCommunityUser
import androidx.transition.showCommunityJoinPrompt
import androidx.transition.snackbar
import androidx.transition.snackbarCheckInternet
import com.evvinex.caredroid.amalia.presenterProviderExt

class CommunityCategoryViewerFragment : BaseFragment() {

    /**
     * Holds the category that a non-member tried to favorite, so the favorite can be applied when
     * the fragment resumes after the join flow.
     */
    private var pendingFavoriteCategory: Category? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community_topics
    }

    @BindView(R.id.module_community_topics_swipe_refresh)
    lateinit  var  swipeRefresh : SwipeRefreshLayoutExt
    @BindView(R.id.module_community_topics_progress_bar)
    lateinit  var  progressBar : ProgressBar
    @BindView(R.id.module_community_topics_recyclerview)
    lateinit  var  recyclerView : RecyclerView
    @BindView(R.id.module_community_topics_toolbar)
    lateinit var   toolbar : Toolbar
    @BindView(R.id.module_community_topics_fab)
    lateinit var   newTopicButton : FloatingActionButton

    /**
     * Built once per fragment instance from the tag and the creation time.
     */
    val trackOnceId: String = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())
    /**
     * Set by the topic-creation event; the topics observer clears it after scrolling to the top on
     * the next list update.
     */
    var requestScrollToTop = false


    /**
     * Created lazily with the category id read from the uri, so it must not be touched before the
     * fragment's uri is set up.
     */
    val topicViewModel: CommunityTopicsViewModel by viewModelProvider {
        CommunityTopicsViewModel(categoryId())
    }
    private val communityFavPresenter: CommunityFavoritePresenter by presenterProviderExt {
        CommunityFavoritePresenter()
    }

    /**
     * Both the presenter's LiveData and its one-shot flow land here.
     */
    private fun onCommunityViewState(viewState: ViewState?) {
        when (viewState) {
            is CommunityFavoriteState.FavoriteRequiresCommunityUser -> {
                // Show the join prompt if the user has not yet joined the community.
                showCommunityJoinPrompt(
                    "Category - Favorite",
                onJoinClicked = { joinUri ->
                    pendingFavoriteCategory = viewState.category
                    // Hand the join uri over to the module callback.
                    moduleCallback.onModuleActionAsked(joinUri)
                })
            }
            is CommunityFavoriteState.FavoriteChangeSuccess -> {
                // A successful favorite change repeats the same sync call made when the view is
                // created.
                sync(25)
            }
            is CommunityFavoriteState.FavoriteChangeFailed -> {
                snackbar(viewState.errorMsg)
            }
        }
    }

    /**
     * Resolved on first use by casting the parent fragment, so this fragment must sit inside a
     * parent that implements ModuleCallback, or the cast throws.
     */
    val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }


    override fun onResume() {
        super.onResume()
        activity?.closeKeyboardWithDelay()

        // A pending favorite is applied only if the person is now a community user; it is dropped
        // either way, so it is tried at most once.
        pendingFavoriteCategory
                ?.apply {
                    if (isCommunityUser) {
                        communityFavPresenter.markFavorite(pendingFavoriteCategory!!, true, 2)
                    }
                }
        pendingFavoriteCategory = null
    }


    /**
     * Opens the topic editor for this category. A person who has not joined the community is
     * asked to join first; the editor is where the join leads afterwards.
     */
    fun onAddTopicClicked() {
        // The edit uri targets community_topics with this category's id. It is built before the
        // branch because members open it directly, while non-members get it as the join prompt's
        // destination.
        val editUri = ModuleUri.performActionEdit().withSource("Category").forPerson(uri).on("community_topics").withId(categoryId()).build()
        if (isCommunityUser) {
            moduleCallback.onModuleActionAsked(editUri)
        } else {
            showCommunityJoinPrompt("Category - New topic", destinationUri = editUri, onJoinClicked = { joinUri ->
                moduleCallback.onModuleActionAsked(joinUri)
            })
        }
    }

    @Subscribe
     fun onTopicCreationSuccess(event: TopicsSyncEvent.CreateTopicSuccessSyncEvent){
        // This only sets a flag; the scroll happens when the observer next receives a list.
        requestScrollToTop = true
    }

    lateinit var onScrollListener : EndlessRecyclerOnScrollListener
    /**
     * Recomputed by the topics observer on each emission; it decides whether reaching the end of
     * the list triggers a fetch.
     */
    var  loadMore  =true
    lateinit var footerAdapter : ItemAdapter<AbstractItem<*,*>>
    lateinit var itemAdapter : ItemAdapter<CommunityTopicItem>
    lateinit var  fastAdapter : FastAdapter<IItem<*,*>>
    lateinit var communityTopicsViewDelegate: CommunityTopicsViewDelegate
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is bound to the view's lifecycle owner.
        communityTopicsViewDelegate = CommunityTopicsViewDelegate(viewLifecycleOwner, view)
        // bind must run before viewLifecycleOwner is read below; without it, the owner is null and
        // the next statement throws.
        communityFavPresenter.bind(communityTopicsViewDelegate)

        val presenterLifecycleOwner = communityFavPresenter.viewLifecycleOwner
                ?: throw IllegalStateException("You must call bind() prior to propagating states as the view lifecycle owner is required.")

        communityFavPresenter.viewStateLiveData.observe(presenterLifecycleOwner, Observer { viewState ->
                onCommunityViewState(viewState)
        })

        // One-shot states go through the same handler; nulls are skipped, and collection runs in
        // the presenter's view scope.
        communityFavPresenter.ephemeralStateFlow
                .filterNotNull()
                .onEach {
                    onCommunityViewState(it)
                }
                .launchIn(communityFavPresenter.viewScope)

        toolbar.setNavigationOnClickListener {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).build())
        }

        with(toolbar){
            inflateMenu(R.menu.toolbar_community_topics_menu)
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.menu_community_topics_share -> {
                        // Reads the lateinit category, which is assigned by the first list
                        // emission; the observer makes the share item visible only at that point.
                        val category = category

                        val shareSubject = getString(R.string.module_community_topics_menu_more_share)
                        val intentTitle = getString(R.string.module_community_topics_menu_share_subject, category.name)

                        // The link is the API base url with "c" and the category slug appended as
                        // path segments.
                        val categoryUrl = Uri.parse(CommunityExecutor.baseUrl).buildUpon().appendPath("c").appendPath(category.slug).toString()
                        val shareBody = getString(R.string.module_community_topics_menu_share_body, category.name, categoryUrl)

                        val intent = createShareTextIntent(shareSubject, intentTitle, shareBody,
                                "Community category",
                                customProperties = hashMapOf<String, Serializable>("Category" to category.id))


                        val communityActionUri = ModuleUri.performActionStartActivity(intent)
                        moduleCallback.onModuleActionAsked(communityActionUri.forPerson(uri).build())
                        return@setOnMenuItemClickListener  true
                    }
                    else -> return@setOnMenuItemClickListener  super@CommunityCategoryViewerFragment.onOptionsItemSelected(menuItem)
                }
            }
        }



        swipeRefresh.setSwipeableChildren(recyclerView)
        // Pull to refresh reloads page 0 only; later pages are fetched again as the user scrolls.
        swipeRefresh.setOnRefreshListener {
            fetchTopics()
        }

        progressBar.show()

        val llm = LinearLayoutManager(context)
        llm.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = llm


        itemAdapter = ItemAdapter<CommunityTopicItem>()
        footerAdapter = ItemAdapter<AbstractItem<*, *>>()
        // The footer adapter comes after the topics adapter, so its spinner or load-more item
        // always sits below the list.
        fastAdapter = FastAdapter.with(mutableListOf(itemAdapter, footerAdapter))
        // Opens the topic viewer for the clicked topic's id.
        fastAdapter.withOnClickListener { v, adapter, item, position ->
            moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer().withSource("Category").forPerson(uri).on("community_topics").withId((item as CommunityTopicItem).topic.id).build())
            true
        }


        onScrollListener = object : EndlessRecyclerOnScrollListener()  {
            override fun onLoadMore(currentPage: Int) {
                clearFooter()
                // The request flag is set even when paging is off, so a later failure can still
                // show the load-more footer.
                loadMoreRequested = true
                if(loadMore) {
                    // The next page is one past the highest page among the loaded topics; with
                    // topics from pages 0 and 1, it asks for page 2.
                    val lastPage = topicViewModel.categoryAndTopics.value!!.topics.map { it.page }.max()!!
                    loadMore(lastPage + 1)
                }
            }
        }

        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter

        // The sync and the first-page fetch start before the observers are attached; LiveData
        // still delivers its latest value once observed.
        sync(25)
        fetchTopics()

        topicViewModel.categoryAndTopics.observe(viewLifecycleOwner, CommunityCategoryObserver(CategoryInfoAndTopics, this))
        // Only topic rows bind this hook, to their reply button, which opens the post editor for
        // that topic.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*,*>>(){
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if(viewHolder is CommunityTopicItem.ViewHolder) viewHolder.replyButton else null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                if (item is CommunityTopicItem) {
                    moduleCallback.onModuleActionAsked(ModuleUri.performActionEdit().withSource("Category - Reply").forPerson(uri).on("community_posts").withId(item.topic.id).build())
                }

            }

        })

        topicViewModel.viewStatusLiveData.observe(viewLifecycleOwner, CommunityCategoryObserver(CategoryInfoAndError, this))
    }

    var loadMoreRequested =false

     /**
      * When offline, the load-more footer and a connectivity snackbar replace the fetch. When
      * online, a progress item fills the footer until the observer clears it.
      */
     fun loadMore(lastLoadedPage: Int) {
        clearFooter()
        if(!NetworkController.getInstance().isOnline()) {
            showLoadMoreFooter()
            snackbarCheckInternet()
        }else{
            footerAdapter.add(ProgressItem().withEnabled(true))
            fetchTopics(lastLoadedPage)
        }
    }

     fun showLoadMoreFooter() {
        // Clearing first keeps the footer to a single item even when failures repeat.
        clearFooter()
        // Show a "load more" item only if the next page was explicitly requested.
        if (loadMoreRequested) {
            val loadMoreItem = LoadMoreItem()
            loadMoreItem.withOnItemClickListener { v, adapter, item, position ->
                loadMore(topicViewModel.categoryAndTopics.value!!.topics.map { it.page }.max()!! + 1)
                true
            }
            footerAdapter.add(loadMoreItem)
        }
    }

    /**
     * Page 0 is the first page; the category id and page travel together as the sync argument.
     */
    fun fetchTopics(page: Int = 0) {
        sync(27, TopicsConnector.topicsSyncParamArgument(categoryId(), page))
    }

    fun clearFooter() {
        footerAdapter.clear()
    }

    lateinit var category: Category

     fun categoryId(): Long = ModuleUri.getEntityId(uri)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called on every settled status, so both the initial progress bar and the pull-to-refresh
     * indicator stop.
     */
    fun stopSwiping(){
        progressBar.hide()
        swipeRefresh.isRefreshing=false
    }


    companion object {

        @JvmField
        val TAG: String = CommunityCategoryViewerFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): CommunityCategoryViewerFragment {
            val frag = CommunityCategoryViewerFragment()
            // Hands the uri to the base setup; categoryId and every navigation uri later read it
            // back through uri.
            BaseFragment.setupInstance(frag, uri, false)
            return frag
        }
    }
}
