/*
 * Shows one tracker's samples, reminders and settings for the current person and pulls more
 * samples from the server when needed. loadData is the one path that re-reads local storage and
 * pushes SamplesLoaded. Person, content and sync callbacks all lead back into it. View events
 * either push chart state, open module actions through URIs built from the tracker type, or start
 * API requests through requestData. Each request carries this presenter's token, and
 * onApiServiceSyncChanged reloads only when a response with that token reaches progress 100.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import androidx.transition.querySamples
import androidx.transition.queryTrackerReminderByType
import androidx.transition.queryTrackerSettingsForTracker
import androidx.transition.tagId
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.SamplesQuery
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.SampleApi
import com.evvinex.caredroid.careapp.service.apiservice.ApiService
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUndoAction
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.utils.ContextUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.LocalDate

open class TrackerViewerListPresenter : BasePersonCareDroidPresenter(true) {
    /**
     * Both values are worked out from uri on first use and then kept. The !! makes the first
     * access throw if TrackingRegistry has no tracker for this type.
     */
    private val trackerType by lazy { ModuleUri.getEntityIdString(uri) }
    private val tracker by lazy { TrackingRegistry.getInstance().getTracker(trackerType)!! }

    //Helper to differentiate requests from this Presenter
    private val apiServiceToken = Authorities.createLoaderId(tagId,
            UUID.randomUUID().toString()).toLong()

    /**
     * These hold the results of the latest loadData and are replaced as a whole on each reload,
     * never changed in place.
     */
    internal var samples: List<Sample> = listOf()
    internal var sampleReminders: List<SampleReminder> = listOf()
    internal var trackerSettings: TrackerSettings? = null

    /**
     * allRequested is set by the "all samples" events and cleared by ChartDateRangeChanged.
     * isFetching runs from requestData until a failed or 100% response.
     */
    var allSamplesFetched = false
    var allRequested = false
    var isFetching = false

    var currentMeasurementType : String? = null

    /**
     * Reacts only to the same three classes that observableModels lists.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            Sample::class.java,
            SampleReminder::class.java,
            TrackerSettings::class.java -> loadData()
        }
    }

    /**
     * The measurement type is reset to the tracker's default before the first load for this
     * person.
     */
    override fun onPersonInitialized(person: Person) {
        currentMeasurementType = tracker.mInfoProvider.getMeasurementConfig(tracker, applicationContext).defaultMeasurementType
        loadData()
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Only a change of person id triggers a reload. Other field changes are ignored.
        when (changes.personIdChanged) {
            true -> loadData()
            else -> {}
        }
    }

    fun loadData() {
        Dispatchers.Main
        mainScope.launch {
            // The size is taken before the re-query so that the comparison below can tell whether
            // the last request added rows. For example, 40 before and 40 after means everything
            // has been fetched. 40 before and 140 after means another page is requested when
            // allRequested is set.
            val initSize = samples.size
            samples = currentPerson.querySamples(trackerType)
            sampleReminders = currentPerson.queryTrackerReminderByType(trackerType)
            trackerSettings = currentPerson.queryTrackerSettingsForTracker(trackerType)

            val userId = ModuleUri.getPersonId(uri)
            val moduleSettings = ModulesProvider.getInstance().get(uri).getModuleSettings<TrackingLocalSettings>()
            // This is the set of tracker types already prefetched for this user. A type that is in
            // it is not prefetched again, even if it has no samples.
            val prefetched = moduleSettings.getPrefetchedModules(userId)
            val prefetchedEntityTypes = prefetched.contains(trackerType)
            allSamplesFetched = samples.size == initSize //if no samples have been inserted since last fetch
            if (allRequested && !allSamplesFetched)
                fetchAllSamples()

            //if this is the first time trying to display this tracker, pre-fetch up to today
            if (samples.isEmpty() && !prefetchedEntityTypes) {
                // The type is stored under "prefetch.<userId>" before the request is sent, so a
                // reload that still finds no samples does not start a second prefetch.
                val newPrefetch = moduleSettings.getPrefetchedModules(userId).apply { add(trackerType) }
                moduleSettings.putStringSet("prefetch.$userId", newPrefetch)
                // The end date is tomorrow, so samples from today are included in the request. The
                // start date is null.
                val end = LocalDate.now().plusDays(1)
                requestData(SamplesConnector.getSamplesQuery(null, end, trackerType, 100))
            } else {
                // In the prefetch branch no state is pushed. The view is updated when the request
                // finishes and loadData runs again.
                pushState(
                        TrackerViewerListViewState.SamplesLoaded(currentPerson, samples, sampleReminders, trackerSettings))
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is TrackerChartViewEvent.ChartMeasurementTypeChanged -> {
                currentMeasurementType = event.newMeasurementType
                // The same data is pushed again so the view redraws with the new measurement type.
                pushState(TrackerViewerListViewState.SamplesLoaded(currentPerson, samples, sampleReminders, trackerSettings))
            }
            is TrackerViewerListViewEvent.SyncSamplesByDate -> {
                val start = event.start
                val end = event.end
                // Unlike the prefetch and "all samples" requests, which pass 100, a date-range
                // sync passes -1 as the last query argument.
                requestData(SamplesConnector.getSamplesQuery(start, end, trackerType, -1))
            }
            is TrackerViewerListViewEvent.SyncAllSamples, is TrackerChartViewEvent.ChartAllSelected -> {
                // Setting allRequested also makes each later loadData that finds new rows request
                // the next older page.
                allRequested = true
                fetchAllSamples()
            }
            is TrackerViewerListViewEvent.EditTrackerReminders -> {
                val reminderUri = ModuleUri.performActionEdit()
                        .forPerson(uri)
                        .on("tracking_reminder")
                        .withId(trackerType)
                        .build()
                event.moduleCallback.onModuleActionAsked(reminderUri)
            }
            is TrackerViewerListViewEvent.AddSample -> {
                val addTrackerUri = ModuleUri.performActionAdd()
                // The default-reminder parameter is added only when the tracker has no samples
                // yet.
                if (samples.isEmpty()) {
                    addTrackerUri.mBuilder.appendQueryParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, trackerType)
                }
                event.moduleCallback.onModuleActionAsked(
                        addTrackerUri.withSource(uri)
                                .forPerson(uri)
                                .on("tracking")
                                .withId(trackerType)
                                .build())
            }
            is TrackerViewerListViewEvent.ShareTracker -> {
                val shareUri = ModuleUri.performActionView()
                        .modal()

                event.moduleCallback.onModuleActionAsked(
                        shareUri.forPerson(uri)
                                .on("tracking_print")
                                .withId(trackerType)
                                .build())
            }
            is TrackerViewerListViewEvent.EditSample -> {
                // The path names the tracker type first and then the sample's local id, both under
                // "tracking".
                event.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionEdit()
                                .forPerson(uri)
                                .on("tracking")
                                .withId(trackerType)
                                .on("tracking")
                                .withId(event.sample.localId)
                                .build())
            }
            is TrackerViewerListViewEvent.DeleteSample -> {
                // The sample is not deleted here. SampleUndoAction is started with a result URI
                // for the sample and the module callback.
                val onDeleteSample = SampleUndoAction(
                        applicationContext, ModuleUri.performResult()
                        .forPerson(uri)
                        .on("tracking")
                        .withId(trackerType)
                        .on("tracking")
                        .withId(event.sample.localId)
                        .build(), event.moduleCallback)
                onDeleteSample.start(Sample::class.java)
            }
            is TrackerViewerListViewEvent.EditTrackerTarget -> {
                val targetUri = ModuleUri.performActionEdit()
                        .forPerson(uri)
                        .on("tracking_target")
                        .withId(trackerType)
                        .build()
                event.moduleCallback.onModuleActionAsked(targetUri)
            }
            is TrackerChartViewEvent.ChartGestureCompleted -> {
                val min = event.minMillis
                val max = event.maxMillis
                // A gesture leaves allRequested as it is, so paging continues.
                // ChartDateRangeChanged below clears it and stops further pages.
                pushState(TrackerViewerListViewState.DateRangeChanged(min, max))
            }
            is TrackerChartViewEvent.ChartDateRangeRadioGroupUsed -> {
                // An analytics event is recorded only when the chart supplies a filter.
                event.analyticsFilter?.let {
                    Analytics.builder()
                            .featureUsed("Tracker date range changed")
                            .customProperty("Filter", it)
                            .trackerType(tracker.mAnalyticsCode)
                            .trackEvent()
                }
            }
            is TrackerChartViewEvent.ChartDateRangeChanged -> {
                allRequested = false
                val min = event.minMillis
                val max = event.maxMillis
                pushState(TrackerViewerListViewState.DateRangeChanged(min, max))
            }
        }
    }

    /**
     * Request samples matching the given [query] from the API.
     */
    private fun requestData(query: SamplesQuery) {
        // isFetching is set before the request goes out, so it stays true until a matching
        // response clears it.
        isFetching = true
        val parameters: SyncParameters = SyncParameters.create().apply {
            setArguments(20, query.serialize())
        }
        // The token lets onApiServiceSyncChanged skip responses meant for other presenters. The
        // request runs as a service started through ContextUtils.
        ApiService.moduleApiGet()
                .setSyncParameters(parameters)
                .setToken(apiServiceToken)
                .setModuleApiClass(SampleApi::class.java)
                .setPersonLocalId(ModuleUri.getPersonId(uri))
                .build().run {
                    ContextUtils.startService(applicationContext, ApiService.buildIntent(applicationContext, this))
                }
    }

    /**
     * Fetch all samples up to the oldest loaded one, only once all samples have been requested.
     */
    private fun fetchAllSamples() {
        // This does nothing unless the user has asked for all samples, which also limits the
        // paging started from loadData.
        if (allRequested) {
            // The end date comes from the last sample in the list, or from tomorrow when the list
            // is empty. For example, if the last sample was taken at noon on the 5th, the next
            // request ends on the 5th with no start date.
            val endTime = samples.lastOrNull()?.millis ?: DateTime.now().plusDays(1).millis
            val end = LocalDate(endTime)
            requestData(SamplesConnector.getSamplesQuery(null, end, trackerType, 100))
        }
    }

    /**
     * Listen to api responses, and reload the data once this api service request completes.
     */
    @Subscribe
    fun onApiServiceSyncChanged(event: ApiServiceEvent<*>) {
        // Events with another token belong to other requests and are ignored.
        if (apiServiceToken == event.mToken) {
            // The failure check and the completion check are separate, so one event can push
            // SamplesSyncFailed and then also SamplesSyncSuccess and reload.
            if (!CareDroidException.isSuccess(event.mResult)) {
                isFetching = false
                pushState(TrackerViewerListViewState.SamplesSyncFailed)
            }
            if (event.mProgress == 100) {
                isFetching = false
                pushState(TrackerViewerListViewState.SamplesSyncSuccess)
                loadData()
            }
        }
    }

    @Subscribe
    fun onSamplesSynced(event: SampleSyncEvent) {
        // Every sample sync event reloads, whatever person or tracker it concerns.
        loadData()
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        // These are the classes whose changes reach onContentChanged.
        return mutableListOf(Sample::class.java, SampleReminder::class.java, TrackerSettings::class.java)
    }
}
