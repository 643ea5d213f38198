/*
 * Turns a tracker's samples into line chart data. The constructor reads the tracker's measurement
 * config once. produceLineData calls prepareGraphInfo, which picks a measurement type and expands
 * it into sub-measurement types. createGraphInfo then builds one MeasurementSet per sub-type from
 * the samples, and prepareDataset styles each set for the chart. Three mutable fields steer that
 * path and must be set before produceLineData: requestedMeasurementType overrides the automatic
 * choice, firstTimeStamp shifts every x value, and selectedMeasurementTypeIndex records which
 * configured type was chosen automatically.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

import androidx.annotation.ColorInt
import androidx.transition.getDataType
import androidx.transition.getFont
import androidx.transition.isNotPresent
import androidx.transition.name

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.trackers.DurationDataType
import com.evvinex.caredroid.careapp.model.trackers.ScaleDataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.GraphInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementSet
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.PreparedGraphInfo
import com.evvinex.caredroid.utils.StringExt
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import com.walmart.caredroid.R

import java.util.ArrayList
import java.util.Collections

class TrackerGraphingUtils(
    private val parameters: Parameters,
    private val tracker: Tracker,
    private val samples: List<Sample>,
    private val trackerSettings: TrackerSettings?,
    private val appContext: Context
) {
    /**
     * Fetched once in init from the tracker's info provider; prepareGraphInfo walks its
     * measurementTypes in order.
     */
    private val measurementConfig: MeasurementConfig
    val defaultMeasurementType: String
    /**
     * When non-null, prepareGraphInfo stops choosing the first type with data and graphs this type
     * instead.
     */
    var requestedMeasurementType: String? = null

    /**
     * Written only when prepareGraphInfo chooses a type automatically; it keeps its earlier value
     * when a type is requested or no type has data.
     */
    var selectedMeasurementTypeIndex: Int = 0

    // Subtracted from the sample times to get the x values of the graphed entries.
    var firstTimeStamp: Long = 0

    init {

        measurementConfig = tracker.mInfoProvider.getMeasurementConfig(tracker, appContext)
        defaultMeasurementType = measurementConfig.defaultMeasurementType
        val measurementTypes = measurementConfig.measurementTypes
    }

    /**
     * Builds a graph info with one series per requested measurement type, filled with the
     * values of the samples.
     *
     * @param requestedMeasurements measurement types whose information we want to retrieve
     * @return graph info holding a series for each requested measurement
     */
    fun createGraphInfo(vararg requestedMeasurements: String): GraphInfo {
        val graphInfo = GraphInfo()

        // A duplicate measurement key replaces the earlier MeasurementSet, so each key yields one
        // series.
        for (currentMeasurement in requestedMeasurements) {
            val dataType = tracker.getDataType<DataType>(currentMeasurement)
            // Scale and duration types show only their name; other types append the unit when it
            // is present, so the name Weight with the unit kg gives the label "Weight, kg".
            val name = if (dataType is ScaleDataType || dataType is DurationDataType) {
                dataType.name
            } else if (!dataType.unit.isNotPresent()) {
                dataType.name + ", " + dataType.unit
            } else {
                dataType.name
            }

            /* Create and store graph info in map */
            graphInfo.series.put(currentMeasurement, MeasurementSet(name))
        }

        // Samples are walked from last to first, and prepareDataset later sorts every series by x.
        // With no samples, every series stays empty.
        var index = samples.size

        while (--index >= 0) {
            val sample = samples[index]
            val millis = sample.millis

            /* For each graph within a tracker, populate measurement set list with data */
            for (currentMeasurement in requestedMeasurements) {
                val measurement = sample.getMeasurement(currentMeasurement)
                val dataType = sample.getDataType(currentMeasurement) as DataType
                val seriesValue = tracker.mInfoProvider.getValueForMeasurement(measurement, dataType)

                // Values that come out as NaN are skipped.
                if (!seriesValue.isNaN()) {
                    // x is the sample time offset by firstTimeStamp, so millis 5000 with
                    // firstTimeStamp 1000 gives x 4000f; the raw measurement is kept as the
                    // entry's data.
                    val entry = Entry(
                        (millis - firstTimeStamp).toFloat(),
                        seriesValue,
                        measurement
                    )
                    // getValue cannot miss here, because the first loop put a series under every
                    // requested key.
                    graphInfo.series.getValue(currentMeasurement)
                        .yValues
                        .add(entry)
                }

            }

        }

        return graphInfo
    }

    /**
     * Turns each series into a styled LineDataSet plus an optional dashed target set; a series
     * with no entries adds nothing but still uses up a color slot.
     */
    fun prepareDataset(graphInfo: GraphInfo): PreparedGraphInfo {
        val sets = ArrayList<DataSet<*>>()

        var index = 0
        for (graphDataSet in graphInfo.series.values) {

            val values = graphDataSet.yValues
            // Sorts the series list in place by ascending x, undoing the last-to-first order in
            // which createGraphInfo added the entries.
            Collections.sort(values, EntryXComparator())

            val set = LineDataSet(values, graphDataSet.name)

            val registry = TrackingRegistry.getInstance()

            // Colors cycle through GRAPH_COLORS: with three colors, series 0, 1, 2 and 3 get
            // colors 0, 1, 2 and 0.
            val colorIndex = index++ % TrackingResources.GRAPH_COLORS.size

            @ColorInt val lineColor = registry!!.mContext.resources.getColor(TrackingResources.GRAPH_COLORS[colorIndex])

            set.color = lineColor
            set.fillColor = lineColor
            set.axisDependency = YAxis.AxisDependency.RIGHT

            set.setCircleColor(lineColor)

            // Only add this entry if there is data to add.
            if (set.entryCount != 0) {
                set.disableDashedLine()
                set.lineWidth = 2f
                set.setDrawFilled(false)
                set.fillAlpha = 64
                set.circleRadius = 4f
                set.setDrawCircleHole(false)
                set.setCircleColorHole(Color.WHITE)
                set.valueTextSize = 15f
                set.valueTypeface = CHART_TYPE_FACE
                val careDroidTheme = CareDroidTheme.getInstance()
                set.valueTextColor = careDroidTheme.colorSecondary
                set.setDrawValues(parameters.mGraphShowValues)
                set.setDrawHighlightIndicators(false)
                if (parameters.mGraphShowValues) {
                    // The formatter is installed only when values are drawn; it drops trailing
                    // zeros from whole numbers.
                    set.valueFormatter = VALUE_FORMATTER
                }
                sets += set
            }

            // The target values are drawn as a separate dashed LineDataSet.
            val targetValues = graphDataSet.yValuesTarget
            Collections.sort(targetValues, EntryXComparator())
            // The target set has no legend label and is styled apart from the main line.
            val target = LineDataSet(targetValues, null)

            @ColorInt val seriesColor = TrackingRegistry.getInstance().mContext.resources.getColor(R.color.green100)

            if (target.entryCount != 0) {
                target.lineWidth = 2f
                // Dash length 20, gap 10, phase 0.
                target.enableDashedLine(20f, 10f, 0f)
                target.setDrawCircles(false)
                target.setDrawCircleHole(false)
                target.setDrawValues(false)
                target.isHighlightEnabled = false
                sets += target
            }
            // Setting the color after the add still takes effect, because sets holds this same
            // object.
            target.color = seriesColor
        }

        return PreparedGraphInfo(sets)
    }

    /**
     * Without a requested type, this graphs the first configured type, in config order, whose
     * sub-measurements have any entry. For example, with types A and B where only B has samples,
     * index 1 is selected.
     */
    fun prepareGraphInfo(): PreparedGraphInfo {
        val measurementTypes = measurementConfig.measurementTypes
        val arraySize = measurementTypes.size

        var i = 0
        while (i < arraySize) {
            val measurementType = measurementTypes[i]
            val subMeasurementTypes = tracker.mInfoProvider.getSubMeasurementTypesOrDefault(measurementType)
            val graphInfo = createGraphInfo(*subMeasurementTypes)

            for (graphDataSet in graphInfo.series.values) {
                val measurement = graphDataSet.yValues
                // With requestedMeasurementType set, this check never passes, so the loop only
                // builds graph info and the requested type is graphed below.
                if (measurement.isNotEmpty() && requestedMeasurementType == null) {
                    this.selectedMeasurementTypeIndex = i
                    return prepareDataset(graphInfo)
                }
            }

            i++
        }

        // Reached when a type was requested or no configured type has data; the default type is
        // then graphed even if its series are empty.
        val measurementType = requestedMeasurementType ?: defaultMeasurementType
        val subMeasurementTypes = tracker.mInfoProvider.getSubMeasurementTypesOrDefault(measurementType)
        return prepareDataset(createGraphInfo(*subMeasurementTypes))
    }

    /**
     * @return A LineData object that the chart can use to build the chart graph
     */
    fun produceLineData(): LineData {
        val setInfo = prepareGraphInfo()
        val data = LineData()

        for (set in setInfo.series)
            // Every set built by prepareDataset is a LineDataSet, so this cast holds.
            data.addDataSet(set as ILineDataSet)

        return data
    }

    companion object {
        /**
         * Loaded once from the application context when the companion initializes, and shared by
         * every instance.
         */
        val CHART_TYPE_FACE: Typeface
        /**
         * A float equal to its rounded value, such as 3.0f, goes through StringExt.trimZeros,
         * while 2.5f prints as is. Values beyond Int range round to a clamped Int, fail the test
         * and print unchanged.
         */
        private val VALUE_FORMATTER = IValueFormatter { value, _, _, _ ->
            if (value == Math.round(value).toFloat())
                StringExt.trimZeros(value.toString())
            else
                value.toString()
        }

        init {
            val application = ContextHolder.application
            CHART_TYPE_FACE = getFont(application, 0)
        }
    }
}
