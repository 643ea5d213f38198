/*
 * Defines the view state a tracker list card renders. Its single case, ChartDataReady, bundles the
 * tracker, its samples and reminders, optional settings, prepared chart line data and display
 * flags.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.widget.RadioGroup
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.components.tabs.ComponentTabLayout
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.github.mikephil.charting.data.LineData
import com.talmetec.amalia.core.ViewState

sealed class TrackerItemViewState : ViewState {

    /**
     * TrackerListItem reads hasEnoughEntries to decide whether the chart area is shown at all.
     * chartAction defaults to a lambda that ignores all four of its arguments.
     */
    class ChartDataReady(
        val tracker: Tracker,
        val samples: List<Sample>,
        val sampleReminders: List<SampleReminder>,
        val trackerSettings: TrackerSettings?,
        val lineData: LineData,
        val parameters: Parameters,
        val selectedMeasurementType: String,
        val displayEmptyDataPoints: Boolean,
        val hasEnoughEntries: Boolean,
        val chartAction: (ComponentTabLayout, ComponentDateRangePagerView, RadioGroup, Boolean) -> Unit = { _, _, _, _ -> }
    ) : TrackerItemViewState()

}
