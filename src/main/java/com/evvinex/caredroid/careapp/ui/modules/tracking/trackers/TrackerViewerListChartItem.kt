/*
 * Builds the chart section of a tracker viewer list as a FastAdapter item that inflates its view
 * once, creates a chart delegate and keeps a single cached ViewHolder. createView must run before
 * getViewHolder, because the holder is built with the delegate asserted non-null. The holder
 * listens to the presenter's LiveData and ephemeral flow states, passes each one to the chart
 * delegate, and on ChartDataReady stores samples and settings and updates widgets, target,
 * reminders and the average. Clicks and chart range or gesture events go back through the
 * delegate, and range changes recompute the average over the pager's date range.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import androidx.transition.applyVisibility
import androidx.transition.getPx
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.view.SamplesAverageView
import com.evvinex.caredroid.careapp.ui.view.TrackerViewerRemindersView
import com.evvinex.caredroid.careapp.ui.view.TrackerViewerTargetView
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.items.AbstractItem
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * List item for one tracker's chart; it holds its inflated view, chart delegate and holder as
 * fields, so the same instance reuses them across binds.
 */
class TrackerViewerListChartItem(
    val tracker: Tracker,
    val lifecycleOwner: LifecycleOwner,
    val presenter: TrackerViewerListPresenter,
    private val parameters: Parameters,
    private val moduleCallback: ModuleCallback,
) : AbstractItem<TrackerViewerListChartItem, TrackerViewerListChartItem.ViewHolder>() {

    /**
     * Set by the first createView call and returned by every later call, so the layout is inflated
     * at most once per item.
     */
    private var view: View? = null

    /**
     * Built on the first getViewHolder call; later calls return this same holder and ignore the
     * view passed in.
     */
    var viewHolder: ViewHolder? = null

    /**
     * Null until createView runs; getViewHolder dereferences it with !! and throws
     * NullPointerException if called first.
     */
    private var chartDelegate: TrackerChartViewDelegate? = null

    /**
     * Read in bindView to show or hide the widgets container; a later ChartDataReady state may
     * hide it again when the graph is full view.
     */
    var showChartsWidgets = true

    override fun getLayoutRes(): Int = 0 // Unused

    override fun getType(): Int = R.id.module_tracking_viewer_chart_root

    override fun getViewHolder(v: View): ViewHolder {
        // Builds the holder only once, wiring it to the delegate made in createView.
        if (viewHolder == null) {
            viewHolder = ViewHolder(
                view = v,
                tracker = tracker,
                presenter = presenter,
                chartDelegate = chartDelegate!!,
                parameters = parameters,
                moduleCallback = moduleCallback,
            )
        }
        return viewHolder!!
    }

    override fun createView(ctx: Context, parent: ViewGroup?): View {
        if (view == null) {
            val careDroidTheme = CareDroidTheme.from(ctx)
            // attachToRoot is false so the adapter, not the inflater, adds the view to the parent.
            val view = careDroidTheme.inflate(R.layout.list_item_tracker_viewer_chart_section, parent, false)
            this.view = view
            // Setup the chart delegate
            chartDelegate = TrackerChartViewDelegate(lifecycleOwner, view).apply {
                // The pager is shown and every chart event is forwarded to the presenter.
                showDateRangePager = true
                propagateEventsTo { presenter.onViewEvent(it) }
            }
        }
        return this.view!!
    }

    /**
     * Holder that subscribes to presenter states in its constructor, so it must be built only
     * after the presenter has a view lifecycle owner.
     */
    class ViewHolder(
        view: View,
        private val tracker: Tracker,
        private val presenter: TrackerViewerListPresenter,
        private val chartDelegate: TrackerChartViewDelegate,
        private val parameters: Parameters,
        private val moduleCallback: ModuleCallback,
    ) : BaseFastAdapterViewHolder<TrackerViewerListChartItem>(view) {

        /**
         * Null until the first ChartDataReady state; then passed to the target view.
         */
        private var trackerSettings: TrackerSettings? = null

        private val chartWidgetsContainer: LinearLayout = view.findViewById(R.id.module_tracking_viewer_chart_widgets_container)
        private val chartContainer: RelativeLayout = view.findViewById(R.id.module_tracking_viewer_graph_container)

        private val averageView: SamplesAverageView = view.findViewById(R.id.module_tracking_viewer_chart_average)
        private val averageViewContainer: LinearLayout = view.findViewById(R.id.module_tracking_viewer_chart_average_container)

        private val dateRangePager: ComponentDateRangePagerView = view.findViewById(R.id.module_tracking_viewer_graph_date_range_pager)

        val remindersView: TrackerViewerRemindersView = view.findViewById(R.id.module_tracking_viewer_chart_reminders)
        private val targetsContainer: LinearLayout = itemView.findViewById(R.id.module_tracking_viewer_target_container)
        private val targetsView: TrackerViewerTargetView = itemView.findViewById(R.id.module_tracking_viewer_target)

        private val addButton: PillButton = itemView.findViewById(R.id.module_tracking_viewer_chart_add_button)
        private val shareButton: PillButton = itemView.findViewById(R.id.module_tracking_viewer_chart_share_button)

        /**
         * Last samples from ChartDataReady; empty before that, so earlier average refreshes work
         * on no samples.
         */
        private var samples: List<Sample> = emptyList()

        init {
            itemView
                .findViewById<RadioGroup>(R.id.module_tracking_viewer_date_filter_group)
            // Throws IllegalStateException with this message when the presenter has no view
            // lifecycle owner yet.
            val viewLifecycleOwner = checkNotNull(presenter.viewLifecycleOwner) {
                "You must call bind() prior to propagating states as the view lifecycle owner is required."
            }
            // Both the LiveData and the non-null ephemeral flow values feed the same onViewState;
            // the flow is collected in the presenter's viewScope.
            presenter.viewStateLiveData.observe(viewLifecycleOwner) { onViewState(it) }
            presenter.ephemeralStateFlow
                .filterNotNull()
                .onEach { onViewState(it) }
                .launchIn(presenter.viewScope)

            // Set chart gesture delegate to refresh average
            chartDelegate.propagateEventsTo { event ->
                if (event is TrackerChartViewEvent.ChartDateRangeChanged || event is TrackerChartViewEvent.ChartGestureCompleted) {
                    // Only date range changes and completed gestures recompute the average,
                    // keeping it in step with the range the chart shows.
                    refreshAverages()
                }
            }

            // Set reminders edit click
            remindersView.setOnEditClickListener {
                chartDelegate.pushEvent(TrackerViewerListViewEvent.EditTrackerReminders(moduleCallback))
            }

            // Set targets edit click
            targetsView.setOnEditClickListener {
                chartDelegate.pushEvent(TrackerViewerListViewEvent.EditTrackerTarget(moduleCallback))
            }

            // Set action buttons click
            addButton.setOnClickListener { chartDelegate.pushEvent(TrackerViewerListViewEvent.AddSample(moduleCallback)) }
            shareButton.setOnClickListener { chartDelegate.pushEvent(TrackerViewerListViewEvent.ShareTracker(moduleCallback)) }

            // Set chart margins
            chartContainer.layoutParams.apply {
                // The cast assumes the container sits in a RelativeLayout; only the right margin
                // is set and the other three are zeroed.
                this as RelativeLayout.LayoutParams
                setMargins(0, 0, getPx(16), 0)
            }
        }

        override fun bindView(item: TrackerViewerListChartItem, payloads: List<Any>) {
            // Setup the supported time periods
            val supportedTimePeriods = item.tracker.mInfoProvider.getSupportedTimePeriods()
            // Each TimePeriod's view, found by its mResId, is visible only if the info provider
            // lists that period as supported.
            TimePeriod.values().forEach { period ->
                val supported = supportedTimePeriods.contains(period)
                ViewUtils.toggleVisibility(supported, itemView.findViewById<View>(period.mResId))
            }

            // Show chart widgets based on item
            chartWidgetsContainer.applyVisibility(item.showChartsWidgets)

            // Refresh the averages
            refreshAverages()
        }

        private fun onViewState(viewState: ViewState) {
            // Every state reaches the chart delegate; only ChartDataReady also updates this
            // holder's own views and data.
            chartDelegate.renderViewState(viewState)

            when (viewState) {
                is TrackerItemViewState.ChartDataReady -> {
                    // Save local data
                    this.samples = viewState.samples
                    this.trackerSettings = viewState.trackerSettings

                    // Hide the chart widget if needed
                    chartWidgetsContainer.applyVisibility(when {
                        // Widgets are hidden when the delegate reports full-view graph for the
                        // state's parameters and current configuration, and shown otherwise.
                        chartDelegate.isGraphFullView(viewState.parameters, itemView.resources, itemView.resources.configuration) -> false
                        else -> true
                    })

                    // Set the target view
                    val shouldShowTarget = tracker.mInfoProvider.shouldShowTarget()
                    targetsContainer.applyVisibility(shouldShowTarget)
                    // setTarget is skipped when the target is hidden, so settings are only pushed
                    // to a visible view.
                    if (shouldShowTarget) {
                        targetsView.setTarget(tracker, trackerSettings)
                    }

                    // Refresh the averages
                    refreshAverages()

                    // Set the reminders
                    remindersView.setReminders(viewState.sampleReminders)
                }
            }
        }

        /**
         * Recomputes the average from the stored samples and the delegate's selection. When all is
         * not selected, only samples whose millis lie in the inclusive pager range are kept: with
         * start 1000 and end 2000, samples at 999, 1500 and 2000 leave 1500 and 2000.
         */
        private fun refreshAverages() {
            // Show the average view if the tracker supports it
            val shouldShowAverage = tracker.mInfoProvider.shouldShowAverage()
            averageViewContainer.applyVisibility(shouldShowAverage)
            if (shouldShowAverage) {
                // Aggregate the samples based on the date range pager selection
                val samples = if (chartDelegate.isAllSelected) {
                    samples
                } else {
                    samples.filter {
                        it.millis in dateRangePager.startDate.millis..dateRangePager.endDate.millis
                    }
                }
                // Construct the view
                averageView.setSamples(tracker, samples)
            }
            // The title suffix is set even when the average container is hidden: null for all,
            // otherwise the pager's title text.
            averageView.setTitleSuffix(if (chartDelegate.isAllSelected) null else dateRangePager.getTitle()?.toString())
        }

    }

}
