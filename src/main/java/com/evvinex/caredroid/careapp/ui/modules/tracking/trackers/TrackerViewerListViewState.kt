/*
 * Defines the ViewStates the tracker list screen can receive: loaded data, the outcome of a sync,
 * or a new date range. The class is sealed, so a when over it can be exhaustive.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.talmetec.amalia.core.ViewState

sealed class TrackerViewerListViewState : ViewState {

    /**
     * trackerSettings may be null, so consumers must handle a tracker without settings.
     */
    class SamplesLoaded(val person: Person, val samples: List<Sample>, val sampleReminders: List<SampleReminder>, val trackerSettings: TrackerSettings?) : TrackerViewerListViewState()

    object SamplesSyncFailed : TrackerViewerListViewState()

    object SamplesSyncSuccess : TrackerViewerListViewState()

    class DateRangeChanged(val minMillis: Long, val maxMillis: Long) : TrackerViewerListViewState()
}
