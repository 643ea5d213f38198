/*
 * Builds the list items for one person's trackers. It drops trackers that the settings hide for
 * the person id taken from the presenter's URI, orders the rest by the saved ordering, and puts
 * trackers with no saved position after them. Then, through parallelMap, it queries each tracker's
 * recent samples, reminders, settings and recommendation, and renders a small preview graph. It
 * passes these to the presenter, which builds the card action. A single Parameters object is
 * configured first and shared by every tracker's graph and chart state.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.graphics.Color
import androidx.transition.parallelMap
import androidx.transition.querySamples
import androidx.transition.queryTrackerReminderByType
import androidx.transition.queryTrackerSettingsForTracker
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.common.queryable.queryLocalNotification
import com.evvinex.caredroid.careapp.ui.common.queryable.queryRecommendationForTracker
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerGraphingUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import kotlinx.coroutines.CoroutineScope
import org.joda.time.DateTime

class LoadTrackersListItemsBlock(private val presenter: TrackerListPresenter, private val person: Person) {

    suspend operator fun invoke(coroutineScope: CoroutineScope): List<TrackerListItem> {
        val personId = ModuleUri.getPersonId(presenter.uri)
        // Caps both the number of samples queried per tracker and the preview measurement count
        // set in the graph parameters.
        val maxPreviewMeasurements: Long = 5

        val parameters = Parameters()
        // The graph is configured as a static preview: no touch, no animation, no analytics, and
        // at most four labels on each axis.
        parameters.mGraphOnly = true
        parameters.mGraphBackgroundColor = Color.WHITE
        parameters.mGraphBestFit = true
        parameters.mGraphShowValues = false
        parameters.mGraphHideXYAxisValues = false
        parameters.mGraphHideAxisLines = false
        parameters.mGraphDisallowTouch = true
        parameters.mAnimate = false
        parameters.mGraphLeftAxisLabelCount = 4
        parameters.mMaxPreviewMeasurementsCount = maxPreviewMeasurements
        parameters.mAnalytics = false
        parameters.mGraphXAxisLabelCountMax = 4

        val visibleTrackers = presenter.trackers
                .filter { tracker -> !presenter.settings.isHidden(tracker.mType, personId) }
        // A type is removed from this set once the ordering places it, so a type listed twice in
        // the ordering is added only once, and whatever remains afterwards had no saved position.
        val cardsForQueriedTrakers = visibleTrackers.map { it.mType }.toMutableSet()

        // Trackers with a saved position come first, in that order; the rest follow.
        val order = presenter.settings.getOrdering(personId)
        val indexedTrackers = mutableListOf<Tracker>()
        var i = 0
        // The walk stops at the first null entry. For example, ordering [B, A, null] with visible
        // types {A, B, C} yields B, A and then C.
        while (order[i] != null) {
            val orderType = order[i]
            if (cardsForQueriedTrakers.contains(orderType)) {
                cardsForQueriedTrakers.remove(orderType)
                // The !! assumes that every ordered visible type is registered; a type with no
                // registered tracker throws here.
                indexedTrackers.add(TrackingRegistry.getInstance().getTracker(orderType!!)!!)
            }
            i++
        }

        // The leftover types keep their order from presenter.trackers, because toMutableSet keeps
        // insertion order.
        cardsForQueriedTrakers.forEach { type ->
            indexedTrackers.add(TrackingRegistry.getInstance().getTracker(type)!!)
        }

        return indexedTrackers.parallelMap(coroutineScope) { tracker ->
            val measurementConfig = tracker.mInfoProvider.getMeasurementConfig(tracker, presenter.applicationContext)
            val type = tracker.mType
            val recommendation = person.queryRecommendationForTracker(type)
            val recentSamples = person.querySamples(type) { it.limit(maxPreviewMeasurements) }
            val reminders = person.queryTrackerReminderByType(type)
            val settings = person.queryTrackerSettingsForTracker(type)
            val end = if (recentSamples.isNotEmpty()) DateTime(recentSamples.last().millis).withTimeAtStartOfDay().millis else 0L
            val trackerReminders: List<SampleReminder> = person.queryTrackerReminderByType(type)
            // Only reminders with a non-null id are looked up, and mapNotNull drops those whose id
            // gives no local notification.
            val localNotification = trackerReminders
                    .filter {
                        it.id != null
                    }
                    .mapNotNull {
                        it.id.queryLocalNotification()
                    }

            val lineData = TrackerGraphingUtils(
                    parameters,
                    tracker,
                    recentSamples,
                    null,
                    presenter.applicationContext
            ).produceLineData()
            val defaultMeasurementType = measurementConfig.defaultMeasurementType
            // The last argument is false when the line data has no entries, for example when the
            // tracker has zero recent samples.
            val chartDataReady = TrackerItemViewState.ChartDataReady(tracker, recentSamples, reminders, settings, lineData, parameters, defaultMeasurementType, false, lineData.entryCount > 0)
            // The presenter turns the tracker, its recommendation, chart state, reminders and
            // their local notifications into the action that the list item wraps.
            val action = presenter.buildCardConfig(tracker, recommendation, chartDataReady, trackerReminders, localNotification)
            TrackerListItem(action)
        }
    }
}
