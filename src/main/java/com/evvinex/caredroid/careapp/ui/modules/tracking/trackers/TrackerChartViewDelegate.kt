/*
 * Shows tracker samples as a line chart whose x values are timestamps in milliseconds, together
 * with a preset date-range radio group, a paging date-range control and measurement-type tabs.
 * renderViewState takes a ChartDataReady state, sets up the chart once, then updates tabs,
 * visibility, height, data, target lines, y scale and the x-axis window on every render. User
 * input goes back as pushed events: radio choices set the pager period, pager changes move the
 * x-axis window, and finished drags or zooms copy the visible range into the pager. samples,
 * isTouchDisabled and displayEmptyDatapoints are written during rendering and read by
 * refreshChartXAxis and refreshChartEmptyState, so they must be set before those helpers run.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.transition.applyVisibility
import androidx.transition.getFont
import androidx.transition.getPx
import androidx.transition.hide

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.ScaleDataType
import com.evvinex.caredroid.careapp.model.trackers.UnitDataType
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.components.tabs.ComponentTabLayout
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewEvent.*
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.toDateTimeAtEndOfDay
import com.evvinex.caredroid.utils.DateUtils
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.google.android.material.tabs.TabLayout
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period

/** Delegate for TrackerChartView */
class TrackerChartViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseViewDelegate(lifecycleOwner, view) {

    private val graphRoot: View = findViewById(R.id.module_tracking_viewer_graph_root)
    private val chart: LineChart = findViewById(R.id.module_tracking_viewer_graph)
    private val tabs: ComponentTabLayout = findViewById(R.id.module_tracking_viewer_graph_tabs)
    private val emptyGraphView: View = findViewById(R.id.module_tracking_viewer_graph_empty)
    private val emptyGraphTextView: TextView = findViewById(R.id.module_tracking_viewer_graph_empty_text)
    private val dateRangeRadioGroup: RadioGroup = findViewById(R.id.module_tracking_viewer_date_filter_group)
    /**
     * Its period and dates are written both by the radio group and by gesture handling; its change
     * callback is set up in init.
     */
    private val dateRangePager: ComponentDateRangePagerView = findViewById(R.id.module_tracking_viewer_graph_date_range_pager)

    /**
     * One typeface object is shared by the x-axis labels, the right-axis labels and the legend.
     */
    private val chartTypeFace: Typeface = getFont(context, 0)

    /**
     * Copied from mGraphDisallowTouch on each render; when true, refreshChartXAxis fits the
     * requested range exactly instead of placing a window inside a wider axis.
     */
    private var isTouchDisabled: Boolean = false
    /**
     * When true and no sample falls inside the current x-axis bounds, the chart is hidden and the
     * empty view is shown instead.
     */
    private var displayEmptyDatapoints: Boolean = false
    /**
     * Null until the first render fills in the config default; after that only a tab selection of
     * a different type changes it.
     */
    private var currentSelectedMeasurementType: String? = null
    /**
     * Samples from the latest view state, read by the empty-state check and by the "All" range
     * calculation.
     */
    private var samples: List<Sample> = emptyList()
    /**
     * Public switch; the pager is shown only when this is true, the graph is not full view and
     * "All" is not checked.
     */
    var showDateRangePager: Boolean = false

    /**
     * Assigned at the start of every ChartDataReady render; reading it before the first render
     * throws.
     */
    private lateinit var measurementConfig: MeasurementConfig
    /**
     * Guards the one-time chart setup so styling, listeners and the marker are applied once per
     * delegate.
     */
    private var chartViewInitialized = false

    // region Formatters

    private val xAxisFormatter = object : IAxisValueFormatter {
        // The label format depends on the visible span, not on the value: with 20 hours visible
        // labels show the hour, with 3 days visible they show month and day. A leading space is
        // prepended either way.
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            val millis = fromEntryX(value)
            val start = DateTime(fromEntryX(chart.lowestVisibleX))
            val end = DateTime(fromEntryX(chart.highestVisibleX))
            val duration = Duration(start, end)

            // The bound is inclusive, so a window of exactly 24 hours still uses the hour format.
            return if (duration.standardHours <= 24) {
                " " + LocalTime(millis).toString(DateUtils.H_FORMAT)
            } else {
                " " + LocalDate(millis).toString(DateUtils.MMM_d_FORMAT)
            }
        }
    }

    /**
     * Both lateinit fields are assigned in renderViewState before this formatter is attached to
     * the right axis; formatting earlier would throw.
     */
    private val yAxisFormatter = object : IAxisValueFormatter {

        lateinit var measurementType: String
        lateinit var tracker: Tracker

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // The tracker's info provider formats the value for the selected measurement type.
            return tracker.mInfoProvider.getYAxisFormattedValue(tracker, measurementType, value)
        }
    }

    // endregion

    private val chartGestureListener = object : OnChartGestureListener {
        // Only finger-up or cancel does anything, so the pager and events update once per gesture,
        // not on each move.
        override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) = when (me.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Visible bounds are cut to whole milliseconds because x values are timestamps.
                val start = chart.lowestVisibleX.toLong()
                val end = chart.highestVisibleX.toLong()
                val startDate = DateTime(start)
                val endDate = DateTime(end)

                // Updates the view without calling the listener
                dateRangePager.blockNotifyObservable = true
                dateRangePager.startDate = startDate
                dateRangePager.endDate = endDate
                // Joda computes this field by field over the two local dates, so 3 March to 5
                // April gives 1 month and 2 days, and a window inside one calendar day gives an
                // empty period.
                dateRangePager.period = Period.fieldDifference(startDate.toLocalDate(), endDate.toLocalDate())
                dateRangePager.updateTitle()
                dateRangePager.blockNotifyObservable = false

                // A manual drag or zoom no longer matches a preset, so the preset check is
                // cleared; "All" stays checked. Clearing fires the radio listener with no checked
                // id, which init ignores.
                if (!isAllSelected) {
                    dateRangeRadioGroup.clearCheck()
                }

                // Label spacing follows the new visible span.
                calculateGranularity(Duration(DateTime(start), DateTime(end)))

                // The event carries the untruncated visible bounds as raw milliseconds.
                pushEvent(ChartGestureCompleted(start, end))
            }
            else -> {
            }
        }

        // START BLOCK OVERRIDE

        override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
        }

        // Apart from gesture end, every gesture callback in this listener does nothing.
        override fun onChartDoubleTapped(me: MotionEvent?) {
        }

        override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        }

        override fun onChartLongPressed(me: MotionEvent?) {
        }

        override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
        }

        override fun onChartSingleTapped(me: MotionEvent?) {
        }

        override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        }

        // END BLOCK OVERRIDE
    }

    init {
        // The guard reads the group's current checked id, so the call caused by clearCheck returns
        // before any event is pushed.
        dateRangeRadioGroup.setOnCheckedChangeListener { _, checkedButtonId ->
            if (dateRangeRadioGroup.checkedRadioButtonId == -1) {
                // No radio button selected
                return@setOnCheckedChangeListener
            }

            // Both stay null for an id not listed below; period also stays null for "All".
            var period: Period? = null
            var label: String? = null

            when (checkedButtonId) {

                // "All" uses the null-duration spacing and pushes ChartAllSelected ahead of the
                // shared ChartDateRangeRadioGroupUsed, so it sends two events in that order.
                R.id.module_tracking_viewer_date_filter_all -> {
                    calculateGranularity(null)
                    pushEvent(ChartAllSelected)
                    label = "All"
                }
                R.id.module_tracking_viewer_date_filter_one_day -> {
                    period = Period.hours(24)
                    label = "24 hours"
                }
                R.id.module_tracking_viewer_date_filter_one_week -> {
                    period = Period.weeks(1)
                    label = "1 week"
                }
                R.id.module_tracking_viewer_date_filter_one_month -> {
                    period = Period.months(1)
                    label = "1 month"
                }
                R.id.module_tracking_viewer_date_filter_three_months -> {
                    period = Period.months(3)
                    label = "3 months"
                }
                R.id.module_tracking_viewer_date_filter_six_months -> {
                    period = Period.months(6)
                    label = "6 months"
                }
                R.id.module_tracking_viewer_date_filter_one_year -> {
                    period = Period.years(1)
                    label = "1 year"
                }
            }

            // Only preset periods reach the pager; choosing "All" leaves its period as it was.
            period?.let { dateRangePager.period = it }
            pushEvent(ChartDateRangeRadioGroupUsed(label))

            // The pager is hidden for "All" and shown for every preset.
            ViewUtils.toggleVisibility(checkedButtonId != R.id.module_tracking_viewer_date_filter_all, dateRangePager)
        }

        dateRangePager.dateRangeChangeListener = object : ComponentDateRangePagerView.DateRangeChangeListener {
            override fun onDateRangeChanged(startDate: DateTime?, endDate: DateTime?) {
                // Both dates are forced non-null; a null from the pager throws here.
                val start = startDate!!.millis
                val end = endDate!!.millis

                // The axis is set before the empty check, because that check reads the axis
                // minimum and maximum.
                refreshChartXAxis(start, end)
                refreshChartEmptyState()
                // The span is the pager period ending at the end date, so its length follows real
                // month lengths; a one-month period gives 28 to 31 days and falls in the 31-day
                // bucket.
                val duration = dateRangePager.period.toDurationTo(DateTime(end))
                calculateGranularity(duration)
                chart.invalidate()

                // No label goes with a pager change, unlike radio group events.
                pushEvent(ChartDateRangeChanged(start, end, null))
            }
        }
    }

    /**
     * Picks a forced label count and a minimum label step from buckets of the span. For example,
     * 24 hours gives 7 labels every 4 hours, 7 days gives 4 labels a day apart, 6 months (183 days
     * or less) gives 7 labels with a 30-day step, and null ("All") or more than 366 days gives 6
     * labels with a 1 ms step.
     */
    private fun calculateGranularity(duration: Duration?) {
        val graphRange = when {
            duration == null -> 6
            duration.standardHours <= 24 -> 7
            duration.standardDays <= 7 -> 4
            duration.standardDays <= 31 -> 4
            duration.standardDays <= 92 -> 4
            duration.standardDays <= 183 -> 7
            else -> {
                if (duration.standardDays > 366) {
                    6
                } else {
                    7
                }
            }
        }

        // The steps are in milliseconds to match the timestamp x values; 1 ms sets no real floor
        // on label spacing.
        val granularityInMillis = when {
            duration == null -> 1L
            duration.standardHours <= 24 -> TimeUnit.HOURS.toMillis(4L)
            duration.standardDays <= 7 -> TimeUnit.DAYS.toMillis(1L)
            duration.standardDays <= 31 -> TimeUnit.DAYS.toMillis(7L)
            duration.standardDays <= 92 -> TimeUnit.DAYS.toMillis(30L)
            duration.standardDays <= 183 -> TimeUnit.DAYS.toMillis(30L)
            else -> {
                if (duration.standardDays > 366) {
                    1L
                } else {
                    TimeUnit.DAYS.toMillis(30L)
                }
            }
        }

        chart.xAxis.granularity = granularityInMillis.toFloat()
        // With the force flag, the axis draws exactly graphRange labels at equal steps across its
        // range.
        chart.xAxis.setLabelCount(graphRange, true)
    }

    // Chart x values are the sample timestamps in millis
    private fun fromEntryX(x: Float): Long = x.toLong()

    val isAllSelected: Boolean
        get() = dateRangeRadioGroup.checkedRadioButtonId == R.id.module_tracking_viewer_date_filter_all

    /**
     * Does the graph view will occupy the whole screen.
     */
    fun isGraphFullView(parameters: Parameters, res: Resources, configuration: Configuration): Boolean {
        // Full view holds when the parameters ask for the graph alone, or in any non-portrait
        // orientation on a device whose is_tablet resource is false.
        return (parameters.mGraphOnly || (configuration.orientation != Configuration.ORIENTATION_PORTRAIT && !res.getBoolean(R.bool.is_tablet)))
    }

    private fun refreshChartEmptyState() {
        // There is enough data when at least one sample lies inside the current x-axis bounds,
        // ends included; an empty list never counts.
        val hasEnoughData = !samples.isEmpty() && samples.any {
            it.millis >= chart.xAxis.mAxisMinimum.toLong() && it.millis <= chart.xAxis.mAxisMaximum.toLong()
        }

        // INVISIBLE keeps the chart's layout space while the empty view covers it.
        chart.visibility = if (displayEmptyDatapoints && !hasEnoughData) View.INVISIBLE else View.VISIBLE
        emptyGraphView.applyVisibility(displayEmptyDatapoints && !hasEnoughData)
        // The text view is only visible when no sample is in range, and then the in-range resource
        // is the one set.
        emptyGraphTextView.setText(if (hasEnoughData) R.string.module_tracking_viewer_graph_no_data else R.string.module_tracking_viewer_graph_no_data_in_range)
    }

    private fun refreshChartXAxis(start: Long, end: Long) {
        val max = end.toFloat()
        val min = start.toFloat()

        // We want to see at least 24 hours
        chart.setVisibleXRangeMinimum(Duration.standardHours(24).millis.toFloat())

        // The axis runs from start to end exactly, and fitScreen drops any earlier zoom or drag.
        if (isAllSelected || isTouchDisabled) {
            // We do a best fit when all is selected or touch is disabled
            chart.xAxis.axisMinimum = min
            chart.xAxis.axisMaximum = max
            chart.fitScreen()
        } else {
            // Other time ranges
            val minimum = 0f
            // The axis spans from time zero to the end of today, so dragging can reach all
            // history, while the view below is moved and sized to the requested window.
            val maximum = DateUtils.getDateTimeAtEndOfDay(DateTime.now()).millis.toFloat()

            chart.xAxis.axisMinimum = minimum
            chart.xAxis.axisMaximum = maximum

            // For a one-week window, range is 604,800,000 ms and the visible width is capped to
            // that before zooming.
            chart.moveViewToX(min)
            val range = (max - min)
            chart.setVisibleXRangeMaximum(range)
            chart.zoom(range / (maximum - minimum), 1f, 0f, 0f)

            // We don't want to see data over a year
            chart.setVisibleXRangeMaximum(Duration.standardDays(366).millis.toFloat())
        }
    }

    /**
     * Only ChartDataReady is handled; any other state is ignored.
     */
    override fun renderViewState(viewState: ViewState) {
        when (viewState) {
            is TrackerItemViewState.ChartDataReady -> {
                val tracker = viewState.tracker
                // The config is fetched again on each render, and the y formatter gets the new
                // tracker and type before any axis redraw.
                measurementConfig = tracker.mInfoProvider.getMeasurementConfig(tracker, context)
                yAxisFormatter.tracker = viewState.tracker
                yAxisFormatter.measurementType = viewState.selectedMeasurementType
                val parameters = viewState.parameters

                // Chart Setup
                if (!chartViewInitialized) {
                    chart.setGridBackgroundColor(parameters.mGraphBackgroundColor)
                    chart.setNoDataText(null)

                    chart.description = null

                    val xLabelPaint: Paint = chart.getPaint(Chart.PAINT_INFO)
                    xLabelPaint.color = Color.BLACK

                    // When touch is allowed, the value-selected listener is cleared.
                    if (!parameters.mGraphDisallowTouch) {
                        chart.setOnChartValueSelectedListener(null)
                    }

                    // The touch flag turns scale, drag and pinch on or off together; y scaling,
                    // double-tap zoom and drag deceleration are always off, so zoom is horizontal
                    // only.
                    chart.setTouchEnabled(!parameters.mGraphDisallowTouch)
                    chart.isScaleEnabled = !parameters.mGraphDisallowTouch
                    chart.isDragEnabled = !parameters.mGraphDisallowTouch
                    chart.setPinchZoom(!parameters.mGraphDisallowTouch)
                    chart.isDragDecelerationEnabled = false
                    chart.setDoubleTapToZoomEnabled(false)
                    chart.isScaleYEnabled = false

                    chart.legend.xOffset = 0f
                    chart.minOffset = 0f
                    chart.setExtraOffsets(4f, 0f, 0f, 10f)

                    chart.getXAxis().typeface = chartTypeFace
                    chart.getXAxis().position = XAxis.XAxisPosition.BOTTOM
                    chart.getXAxis().setDrawGridLines(false)
                    chart.xAxis.setAvoidFirstLastClipping(true)
                    chart.getXAxis().setDrawLabels(!parameters.mGraphHideXYAxisValues)
                    // The default of 4 labels is replaced when a non-zero maximum is given, and
                    // any later calculateGranularity call replaces it again.
                    chart.xAxis.setLabelCount(4, true)
                    chart.getXAxis().valueFormatter = xAxisFormatter
                    chart.getXAxis().setAvoidFirstLastClipping(true)
                    if (parameters.mGraphXAxisLabelCountMax != 0) {
                        chart.xAxis.setLabelCount(parameters.mGraphXAxisLabelCountMax, true)
                    }

                    // Values are drawn on the right axis only; the left axis is fully disabled
                    // below.
                    chart.getAxisRight().typeface = chartTypeFace
                    chart.getAxisRight().valueFormatter = yAxisFormatter
                    chart.getAxisRight().setDrawGridLines(!parameters.mGraphHideAxisLines)
                    chart.getAxisRight().setDrawAxisLine(!parameters.mGraphHideAxisLines)
                    chart.getAxisRight().setDrawLabels(!parameters.mGraphHideXYAxisValues)
                    // This label-count parameter is applied to the right axis, the only y axis
                    // drawn.
                    if (parameters.mGraphLeftAxisLabelCount != 0) {
                        chart.getAxisRight().setLabelCount(parameters.mGraphLeftAxisLabelCount, true)
                    }

                    chart.getAxisLeft().isEnabled = false
                    chart.getAxisLeft().setDrawLabels(false)
                    chart.getAxisLeft().setDrawAxisLine(false)

                    chart.isHighlightPerTapEnabled = true

                    // Tapped points are shown through this marker view.
                    chart.marker = SampleHighlightView(context)

                    chart.onChartGestureListener = chartGestureListener

                    chartViewInitialized = true
                }

                // Chart Display
                val config = measurementConfig

                val items = measurementConfig.listItemSelectionStrings
                // Tabs are used only for two or more selection strings; otherwise they are hidden.
                if (items != null && items.size >= 2) {

                    val res = rootView.resources
                    val isFullScreen = isGraphFullView(viewState.parameters, rootView.resources, res.configuration)

                    tabs.applyVisibility(!isFullScreen)

                    // Tabs are built once; later renders don't rebuild them, even if the config
                    // changes. A tab's position indexes measurementTypes, so that list must have
                    // an entry for each tab.
                    if (tabs.tabCount == 0) {
                        for (i in items.indices) {
                            tabs.apply {
                                addTab(newTab().setText(items[i]))
                            }
                        }

                        // Old listeners are removed first so only one listener reacts to a
                        // selection.
                        tabs.clearOnTabSelectedListeners()
                        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                            override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                                val measurementType = config.measurementTypes[tab.position]

                                // Selecting the type already current sends no event.
                                if (currentSelectedMeasurementType != measurementType) {
                                    currentSelectedMeasurementType = measurementType
                                    pushEvent(ChartMeasurementTypeChanged(measurementType))
                                    chart.notifyDataSetChanged()
                                }
                            }

                            override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                            }

                            override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab) {
                            }
                        })
                    }
                } else {
                    tabs.hide()
                }

                // Only the first render sets the default; after that the tabs decide.
                if (currentSelectedMeasurementType == null) {
                    currentSelectedMeasurementType = measurementConfig.defaultMeasurementType
                }

                // Suppression handling
                val isFullScreen = isGraphFullView(viewState.parameters, rootView.resources, rootView.resources.configuration)
                // The radio group is hidden in full view; the pager needs all three conditions to
                // be shown.
                dateRangeRadioGroup.applyVisibility(!isFullScreen)
                dateRangePager.applyVisibility(showDateRangePager && !isFullScreen && !isAllSelected)

                // Layout adjustment
                val newHeight = if (isFullScreen) {
                    // A landscape phone gets the screen height minus the status bar and 4 dp; a
                    // graph-only request in portrait or on a tablet keeps the current height.
                    if (rootView.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT && !rootView.resources.getBoolean(R.bool.is_tablet)) {
                        context.resources.displayMetrics.heightPixels - ViewUtils.getStatusBarHeight(context) - getPx(4)
                    } else {
                        chart.layoutParams.height
                    }
                } else {
                    chart.layoutParams.height
                }
                chart.layoutParams.height = newHeight

                // The layout and chart are redrawn after the height change.
                rootView.requestLayout()
                rootView.invalidate()
                chart.invalidate()

                // Clear selection
                chart.highlightValues(null)

                // ignore saying no data to load when we haven't any data yet, we want the chart view
                if (!viewState.hasEnoughEntries) {
                    chart.clear()
                } else {

                    // Legend
                    chart.legend.setEnabled(true)
                    chart.legend.form = Legend.LegendForm.CIRCLE
                    chart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                    chart.legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
                    chart.legend.orientation = Legend.LegendOrientation.HORIZONTAL
                    chart.legend.typeface = chartTypeFace
                    chart.legend.yOffset = 16f
                    chart.legend.xOffset = 0f
                    chart.legend.isWordWrapEnabled = true

                    // Data
                    chart.setData(viewState.lineData)

                    // Make sure the chart picks up the new data.
                    chart.notifyDataSetChanged()

                    // Targets
                    val targetSet = viewState.trackerSettings
                    val viewTracker = viewState.tracker

                    // Remove any existing limit lines
                    chart.getAxisRight().removeAllLimitLines()
                    if (targetSet != null) {
                        // Each sub-measurement type of the selected type may add one target line.
                        val subtypes = viewTracker.mInfoProvider.getSubMeasurementTypesOrDefault(viewState.selectedMeasurementType)

                        for (subType in subtypes) {
                            val target = targetSet.getTarget(subType)
                            val type = viewTracker.mDataTypes[subType]
                            // A target goes through the unit type's getValue when the data type is
                            // a UnitDataType; otherwise its raw value is used. No target means no
                            // line.
                            val value = if (target != null) if (type is UnitDataType<*>) type.getValue(target.value) else target.value else null

                            if (value != null) {
                                val limitLine = LimitLine(value)
                                limitLine.lineWidth = 2f
                                // The color is read through the registry's stored context, not
                                // this view's context.
                                limitLine.lineColor = TrackingRegistry.getInstance().mContext.resources.getColor(R.color.green100)
                                // Dashes of 20 with gaps of 10, starting at phase 0.
                                limitLine.enableDashedLine(20f, 10f, 0f)
                                chart.getAxisRight().addLimitLine(limitLine)
                            }
                        }
                    }

                    // Moving to the latest graph  values
                    if (!isAllSelected && !viewState.parameters.mGraphBestFit) {
                        // Skipped when "All" is checked or best fit is requested; otherwise the
                        // view starts at the pager's start date.
                        chart.moveViewToX(dateRangePager.startDate.millis.toFloat())
                    }

                    // Scale axis
                    val selectedMeasurementType = viewState.selectedMeasurementType
                    // A ScaleDataType fixes the y bounds to its min and max; any other type goes
                    // back to automatic bounds.
                    val scaleDataType = viewTracker.mDataTypes[selectedMeasurementType]
                    val chartAxis: AxisBase = chart.getAxisRight()
                    if (scaleDataType is ScaleDataType) {
                        chartAxis.axisMinimum = scaleDataType.min.toFloat()
                        chartAxis.axisMaximum = scaleDataType.max.toFloat()
                    } else {
                        chartAxis.resetAxisMinimum()
                        chartAxis.resetAxisMaximum()
                    }
                }

                // Time Period
                val supportedTimePeriods = viewState.tracker.mInfoProvider.supportedTimePeriods
                // Each period's radio button is shown only when the tracker supports that period.
                for (period in TimePeriod.values()) {
                    ViewUtils.toggleVisibility(supportedTimePeriods.contains(period), graphRoot.findViewById(period.mResId))
                }

                // Both fields must be set before refreshChartXAxis and refreshChartEmptyState
                // below, which read them.
                samples = viewState.samples
                isTouchDisabled = viewState.parameters.mGraphDisallowTouch

                // Setup the chart xaxis & yaxis
                if (isAllSelected && !samples.isEmpty()) {
                    // Allows visibility over the whole range, with 24h padding on both ends
                    val start = samples.last().millis - Duration.standardDays(1).millis
                    // Start comes from the last sample and end from the first, so this relies on
                    // samples being ordered newest first. Samples from day 10 back to day 1 give
                    // an axis from day 0 to day 11.
                    val end = samples.first().millis + Duration.standardDays(1).millis
                    refreshChartXAxis(start, end)
                }

                displayEmptyDatapoints = viewState.displayEmptyDataPoints
                // Runs after any axis change above, so the check uses the current bounds.
                refreshChartEmptyState()
                // The state's own action gets the tabs, pager, radio group and full-view flag once
                // the standard setup is done.
                viewState.chartAction(tabs, dateRangePager, dateRangeRadioGroup, isFullScreen)

                // Set date range
                viewState.parameters.mGraphPeriod?.let {
                    // Period and end date from the parameters override the pager after everything
                    // above.
                    dateRangePager.period = it
                }

                viewState.parameters.mGraphEndDate?.let {
                    dateRangePager.endDate = it.toDateTimeAtEndOfDay()
                }

                if (viewState.parameters.mRequestAll) {
                    // Checking "All" runs the radio listener, which hides the pager and pushes the
                    // "All" events.
                    dateRangeRadioGroup.check(R.id.module_tracking_viewer_date_filter_all)
                }
            }
        }
    }
}
