/*
 * Exports a tracker's samples for printing. A chart state is built from each sample set the child
 * tracker-list presenter loads, and a CSV file of the samples is written to the cache folder. Data
 * moves one way: a time-range or "all" view event changes the shared graph parameters and tells
 * the child to sync and load. The child's SamplesLoaded state comes back through the bind
 * callback, which charts the samples, filters them by the same parameters, writes the file and
 * pushes its path. Nothing is charted or exported until one of those range events has arrived.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import androidx.transition.unitText
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerGraphingUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListPresenter
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewEvent
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.toDateTimeAtEndOfDay
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ext.defaultScope
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate

class TrackingPrintPresenter : BasePersonCareDroidPresenter(true) {

    /**
     * Set only by the two range events, so SamplesLoaded states the child emits before the user
     * picks a range are ignored.
     */
    private var printerRangeSelected = false

    /**
     * Built on first use, which must come after a view lifecycle owner is bound, or checkNotNull
     * throws IllegalStateException; this includes an onViewEvent call made before binding. The
     * child is registered as a child presenter, shares this presenter's uri when both carry one,
     * and is initialized before use.
     */
    private val childPresenter by lazy {
        checkNotNull(viewLifecycleOwner) { "The parent presenter must be bound to a view delegate." }
        TrackerViewerListPresenter().also {
            childPresenters.add(it)
            if (this is AmaliaModuleUri && it is AmaliaModuleUri) {
                it.uri = uri
            }
            it.initializePresenter(applicationContext, savedStateHandle)
        }
    }

    /**
     * Static, non-interactive graph settings for the printed chart, with an unbounded preview
     * count. The period, end date and request-all flag are overwritten by each range event and
     * read again when samples arrive.
     */
    private val parameters = Parameters().apply {
        mGraphOnly = true
        mGraphBackgroundColor = Color.WHITE
        mGraphBestFit = true
        mGraphShowValues = false
        mGraphHideXYAxisValues = false
        mGraphHideAxisLines = false
        mGraphDisallowTouch = true
        mAnimate = false
        mMaxPreviewMeasurementsCount = Long.MAX_VALUE
        mAnalytics = false
    }

    /**
     * Reacts to every SamplesLoaded state from the child, so one range selection can chart several
     * times as partial results arrive.
     */
    override fun onBindViewLifecycleOwner(viewLifecycleOwner: LifecycleOwner, person: Person) {
        childPresenter.bind(viewLifecycleOwner) { childState ->
            if (childState is TrackerViewerListViewState.SamplesLoaded) {
                defaultScope.launch {

                    if (!printerRangeSelected) return@launch

                    val samples = childState.samples
                    val sampleReminders = childState.sampleReminders
                    val trackerSettings = childState.trackerSettings
                    val trackerId = ModuleUri.getEntityIdString(uri)
                    // Throws NullPointerException if the uri's tracker id is not registered.
                    val tracker = TrackingRegistry.getInstance().getTracker(trackerId)!!
                    val measurementConfig = tracker.mInfoProvider.getMeasurementConfig(tracker, applicationContext)

                    val trackerGraphingUtils = TrackerGraphingUtils(
                            parameters, tracker, samples, trackerSettings, applicationContext)

                    val lineData = trackerGraphingUtils.produceLineData()

                    // Pushed before the fetch checks so the chart updates even while the child is
                    // still fetching.
                    pushState(TrackerItemViewState.ChartDataReady(
                            tracker, samples, sampleReminders, trackerSettings,
                            lineData, parameters, measurementConfig.defaultMeasurementType,
                            true, samples.isNotEmpty()))

                    // The CSV is built only once the child has stopped fetching (here) and reports
                    // all samples fetched (below).
                    if (childPresenter.isFetching) return@launch

                    // Matches the window the range event asked the child to sync. For an end day D
                    // and a 7-day period, samples run from the start of D minus 7 days to the end
                    // of D, with both bounds included.
                    val filteredSamples = when (parameters.mRequestAll) {
                        true -> samples
                        false -> {
                            val graphStartDate = parameters.mGraphEndDate.minus(parameters.mGraphPeriod).toDateTimeAtStartOfDay().millis
                            val graphEndDate = parameters.mGraphEndDate.toDateTimeAtEndOfDay().millis
                            samples.filter { sample ->
                                val sampleTimestamp = sample.millis
                                (graphStartDate <= sampleTimestamp && graphEndDate >= sampleTimestamp)
                            }
                        }
                    }

                    if (!childPresenter.allSamplesFetched) return@launch

                    // No file is written when the window is empty.
                    if (filteredSamples.isEmpty()) {
                        pushState(TrackingPrintViewState.NoSamplesFound)
                        return@launch
                    }

                    // Otherwise, let's generate a csv
                    val csvFolder = applicationContext.cacheDir.toString()
                    // One file per tracker per day stamp, so exporting the same tracker again that
                    // day rewrites the same path, because FileWriter truncates.
                    val csvName = "${trackerId}_${DateUtils.getDateStamp(LocalDate.now())}.csv"
                    val csvUrl = "$csvFolder/$csvName"

                    // File building and writing run off the calling dispatcher.
                    withContext(Dispatchers.Default) {
                        try {

                            val csv = File(csvUrl)

                            if (!csv.exists()) {
                                csv.createNewFile()
                            }

                            val sb = StringBuilder()

                            val firstFilteredSample = filteredSamples[0]
                            // The columns come from the tracker of the first sample's type, so
                            // every row uses that tracker's measurement-type order.
                            val sampleTracker = TrackingRegistry.getInstance().getTracker(firstFilteredSample.type)!!
                            val sampleInfoProvider = sampleTracker.mInfoProvider

                            // Each header cell becomes "type (unit)" when the data type has a
                            // unit, otherwise just the type.
                            val measurementTypesToUnits = sampleTracker.dataTypes.map { dataType -> Pair(dataType.mType, dataType.unitText) }.toMap()

                            val measurementTypes = sampleInfoProvider.getMeasurementConfig(sampleTracker, applicationContext).measurementTypes

                            val measurementTypesWithUnits = measurementTypes.joinToString(
                                    separator = ",",
                                    transform = { measurementType ->
                                        val measurementUnit = measurementTypesToUnits[measurementType]
                                        if (measurementUnit.isPresent()) "$measurementType ($measurementUnit)" else measurementType
                                    }
                            )

                            sb.append("timestamp,")
                            sb.append("$measurementTypesWithUnits\n")

                            for (sample in filteredSamples) {

                                sb.append("${sample.timestamp},")

                                // If a sample repeats a type, toMap keeps the last value. Types
                                // the sample lacks become empty cells, so each row keeps the
                                // header's column count.
                                val samplePointsMap = sample.measurements.map { point -> Pair(point.type, point.value) }.toMap()

                                val samplePointValues = measurementTypes.joinToString(
                                        separator = ",",
                                        transform = { type -> samplePointsMap[type] ?: "" })

                                sb.append("$samplePointValues\n")
                            }

                            val csvWriter = FileWriter(csv.absoluteFile)
                            val bufferedWriter = BufferedWriter(csvWriter)

                            bufferedWriter.write(sb.toString())
                            // Closing flushes the buffered text to the file.
                            bufferedWriter.close()
                        } catch (e: IOException) {
                            // do nothing
                        }
                    }

                    // Still pushed with the path when an IOException was swallowed above, so the
                    // file may be missing or partly written.
                    pushState(TrackingPrintViewState.SamplesLoaded(filteredSamples, csvUrl))
                }
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // Every event goes to the child first, then the range events are handled here.
        childPresenter.onViewEvent(event)
        when (event) {

            is TrackingPrintViewEvent.TimePeriodSelected -> {
                printerRangeSelected = true
                // Destructures the event into the range end date and the period back from it.
                val (endDate, selectedTimePeriod) = event
                with(parameters) {
                    mGraphPeriod = selectedTimePeriod
                    mGraphEndDate = endDate
                    mRequestAll = false
                }
                val startDate = endDate.minus(selectedTimePeriod)
                // The child syncs exactly the window that the bind callback later filters by.
                childPresenter.onViewEvent(TrackerViewerListViewEvent.SyncSamplesByDate(startDate, endDate))
                childPresenter.loadData()
            }

            is TrackingPrintViewEvent.AllSelected -> {
                printerRangeSelected = true
                with(parameters) {
                    mGraphPeriod = null
                    mGraphEndDate = null
                    mRequestAll = true
                }
                // Marks the child as requesting everything, and the cleared period and end date
                // make the callback export all samples unfiltered.
                childPresenter.allRequested = true
                childPresenter.onViewEvent(TrackerViewerListViewEvent.SyncAllSamples)
                childPresenter.loadData()
            }
        }
    }
}
