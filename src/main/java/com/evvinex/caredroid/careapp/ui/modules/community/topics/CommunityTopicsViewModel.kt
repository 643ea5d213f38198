/*
 * Loads one category and its topics through query-backed live data and merges them into a single
 * CategoryAndTopics value for the view. Both query live data are created lazily and run their
 * query on first access. The mediator republishes whenever either source changes. Content-change
 * callbacks re-run the matching query, and topic sync bus events drive viewStatusLiveData; bus
 * registration in init is undone in onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.lifecycle.MediatorLiveData
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.squareup.otto.Subscribe

class CommunityTopicsViewModel(val categoryId: Long) : BaseViewModel() {

    // region livedata for the view
    val topicsLiveData: QueryListMutatableLiveData<Topic> by lazy {
        val query = AppHelper.queryBuilderNamed(Topic::class.java, "qb")
        // Restricts topics to this categoryId through andEqualsLong, then chains a second
        // condition so only rows whose is_new is false are included.
        AppHelper.andEqualsLong(categoryId, query.where(), "category_id").eq("is_new", false)

        // Running query() inside apply means the first read of topicsLiveData already starts
        // loading, with no separate call from the view.
        QueryListMutatableLiveData<Topic>(query).apply { query() }
    }

    val categoryLiveData: QueryMutatableLiveData<Category> by lazy {
        val query = AppHelper.queryBuilderNamed(Category::class.java, "qb")
        query.where().eq("id", categoryId)

        QueryMutatableLiveData<Category>(query).apply { query() }
    }

    val categoryAndTopics: MediatorLiveData<CategoryAndTopics> by lazy {
        val result = MediatorLiveData<CategoryAndTopics>()

        // Publishes only once both the category and its topics are loaded
        fun updateValue() { val cat = categoryLiveData.value; val tops = topicsLiveData.value; if (cat != null && tops != null) { result.value = CategoryAndTopics(cat, tops) } }
        // Either source re-checks both values, so if the category loads first nothing is published
        // until topics also arrive; a later re-query of one side republishes with the other's
        // latest value.
        result.addSource(categoryLiveData) { updateValue() }
        result.addSource(topicsLiveData) { updateValue() }
        result
    }
    data class CategoryAndTopics(
        val category: Category,
        val topics: List<Topic>
    )
    // endregion

    init {
        EventProvider.BUS.register(this)
    }

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> =
        mutableListOf(Category::class.java, Topic::class.java)

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    /**
     * Only the changed model's query is re-run; other classes are ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
           Topic::class.java -> {
               topicsLiveData.query()
           }
            Category::class.java -> {
                categoryLiveData.query()
            }
        }
    }

    @Subscribe
    fun onTopicSyncSuccess(event: TopicsSyncEvent.SuccessTopicSyncEvent) {
        // Status changes only when ensureNetworkConnectivity returns true; otherwise the event is
        // dropped.
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchSuccess
        }
    }

    @Subscribe
    fun onTopicSyncStarted(event: TopicsSyncEvent.StartTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.Fetching
        }
    }

    @Subscribe
    fun onTopicSyncFailed(event: TopicsSyncEvent.FailureTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchFailure
        }
    }
}
