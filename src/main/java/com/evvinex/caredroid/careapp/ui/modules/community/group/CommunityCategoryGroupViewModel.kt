/*
 * Loads the topics of one community category and the full category list into LiveData, and merges
 * them into a CategoriesAndTopics pair once both hold values. Topic ids and their order come from
 * CommunityCacheController; rows are read in chunked queries on the IO pool and posted back on the
 * UI dispatcher. Content changes to Topic or Category reload the matching source. Bus events for
 * topic sync drive viewStatusLiveData while it is registered, between init and onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCacheController
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.SelectArg
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommunityCategoryGroupViewModel(val categoryId: Long) : BaseViewModel() {

    val topicsLiveData = MutableLiveData<List<Topic>>()

    data class CategoriesAndTopics(
            val categoryNameMap: Map<Long, String>,
            val topics: List<Topic>)

    /**
     * Lazy, so the first access builds an unfiltered query over all categories and runs it at
     * once.
     */
    val categoriesLiveData: QueryListMutatableLiveData<Category> by lazy {
        val builder = Content.get().getBaseDao(Category::class.java).queryBuilder()
        QueryListMutatableLiveData(builder).also { it.query() }
    }

    fun getTopicIds(): List<Long> = CommunityCacheController.getTopicIds(categoryId)

    /**
     * Load local Topic objects from DB
     */
    fun loadTopics() {
        val dao = Content.get().getBaseDao(Topic::class.java) as BaseDaoImpl<Topic, Any>

        // split the ids so that each IN clause gets at most 999 arguments
        val topicIdQueryBuilders = mutableListOf<QueryBuilder<Topic, Any>>()
        // For example, 2,100 ids give chunks of 999, 999 and 102, so three queries; each only
        // matches rows whose is_new is false.
        getTopicIds().chunked(999).forEach { selectArgs ->
            topicIdQueryBuilders.add(dao.queryBuilder().apply {
                where().`in`("id", selectArgs.map { SelectArg(it) }).and().eq("is_new", false)
            })
        }
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val topics = mutableListOf<Topic>()
            topicIdQueryBuilders.forEach {
                topics += it.query()
            }
            // Keeps the cache controller's order; a topic whose id is missing from a fresh
            // getTopicIds() gets index -1 and sorts first.
            topics.sortBy { getTopicIds().indexOf(it.longId) }

            // LiveData.value may only be set on the main thread, hence the switch.
            withContext(UI_DISPATCHER) { topicsLiveData.value = topics }
        }
    }

    val categoriesAndTopics by lazy {
        MediatorLiveData<CategoriesAndTopics>().apply {
            // Emits nothing until both sources are non-null; with duplicate category ids, toMap
            // keeps the last name.
            val onAnyChanged = {
                val categories = categoriesLiveData.value
                val topics = topicsLiveData.value
                if (categories != null && topics != null) {
                    val nameMap = categories.map { it.longId to it.name }.toMap()
                    value = CategoriesAndTopics(nameMap, topics)
                }
            }

            addSource(categoriesLiveData) { onAnyChanged() }
            addSource(topicsLiveData) { onAnyChanged() }
        }
    }

    /**
     * Placed after topicsLiveData is declared, so that property is already initialized when
     * loadTopics runs.
     */
    init {
        EventProvider.BUS.register(this)
        loadTopics()
    }

    override fun observableModels() = mutableListOf(Category::class.java, Topic::class.java)

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    /**
     * A Topic change reruns the whole chunked load; a Category change only requeries the category
     * LiveData; other classes are ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            Topic::class.java -> loadTopics()
            Category::class.java -> categoriesLiveData.query()
        }
    }

    /**
     * Each sync handler updates the view status only when ensureNetworkConnectivity() returns
     * true.
     */
    @Subscribe
    fun onTopicSyncStarted(event: TopicsSyncEvent.StartTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.Fetching
        }
    }

    @Subscribe
    fun onTopicSyncSuccess(event: TopicsSyncEvent.SuccessTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchSuccess
        }
    }

    @Subscribe
    fun onTopicSyncFailed(event: TopicsSyncEvent.FailureTopicSyncEvent) {
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.FetchFailure
        }
    }
}
