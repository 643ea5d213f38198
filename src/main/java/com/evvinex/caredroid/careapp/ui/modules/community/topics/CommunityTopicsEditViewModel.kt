/*
 * Holds the state of the topic editing screen for one category. It lazily loads live data for the
 * category's unsent draft topic and for community users, and queries them again when a Topic or
 * CommunityUser change is reported. Creating a topic saves the draft off the UI thread and then
 * starts a topics sync on the UI thread. The sync result arrives later as a bus event that updates
 * the view status. The view model registers on the bus when built and unregisters in onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.ktx.inBackground
import com.squareup.otto.Subscribe

import kotlinx.coroutines.withContext

class CommunityTopicsEditViewModel(categoryId: Long) : BaseAndroidViewModel() {

    init {
        EventProvider.BUS.register(this)
    }

    /**
     * Matches only rows of this category with is_new set, and query() fills the value right away
     * so the first observer gets data.
     */
    val draftTopicLiveData by lazy {
        QueryMutatableLiveData(Content.get().getBaseDao(Topic::class.java).queryBuilder().apply {
            where().eq("category_id", categoryId).and().eq("is_new", true)
        }).apply {
            query()
        }
    }

    val userLiveData by lazy {
        QueryMutatableLiveData(Content.get().getBaseDao(CommunityUser::class.java).queryBuilder()).apply {
            query()
        }
    }

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> =
        listOf(Topic::class.java, CommunityUser::class.java)

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    /**
     * Other model classes are ignored; touching either lazy property here also creates it and runs
     * its first query.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Topic::class.java) {
            draftTopicLiveData.query()
        } else if (dataClass == CommunityUser::class.java) {
            userLiveData.query()
        }
    }

    fun createTopic(draft: Topic) {
        inBackground {
            createTopicInBackground(draft)
        }
    }

    @Subscribe
    fun onTopicCreationSuccess(event: TopicsSyncEvent.CreateTopicSuccessSyncEvent) {
        viewStatusLiveData.value = ViewStateChange.SubmitSuccess
    }

    @Subscribe
    fun onTopicCreationFailed(event: TopicsSyncEvent.CreateTopicFailedSyncEvent) {
        // Signals the fragment that the topic was not submitted.
        viewStatusLiveData.value = ViewStateChange.FatalError
    }

    /**
     * Marking the topic new before saving makes the stored row match the draft query, so
     * draftTopicLiveData picks it up on the next change.
     */
    private suspend fun createTopicInBackground(draftTopic: Topic) {
        // save the topic locally first
        draftTopic.setIsNew(true)
        Content.get().getBaseDao(Topic::class.java)
            .createOrUpdate(draftTopic)
        // then request a sync of the category's topics from the UI thread
        withContext(UI_DISPATCHER) {
            UiUtils.sync(
                application,
                TopicsConnector.topicsSyncParamArgument(draftTopic.categoryId, 0),
                // sync task type
                27
            )
        }
    }
}
