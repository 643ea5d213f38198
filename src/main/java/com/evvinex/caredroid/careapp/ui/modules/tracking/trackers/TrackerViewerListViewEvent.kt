/*
 * Defines the user requests that the tracker list screen sends as ViewEvents: syncing samples for
 * a date range or all of them, or acting on the tracker or on one sample. Each action event
 * carries a ModuleCallback, and the sample actions also carry the target Sample.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent
import org.joda.time.LocalDate

sealed class TrackerViewerListViewEvent : ViewEvent {

    /**
     * Nothing here checks that start is on or before end.
     */
    class SyncSamplesByDate(val start: LocalDate, val end: LocalDate) : TrackerViewerListViewEvent()

    object SyncAllSamples : TrackerViewerListViewEvent()

    class EditTrackerReminders(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()

    class EditTrackerTarget(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()

    class AddSample(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()

    class ShareTracker(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()

    class EditSample(val moduleCallback: ModuleCallback, val sample: Sample) : TrackerViewerListViewEvent()

    class DeleteSample(val moduleCallback: ModuleCallback, val sample: Sample) : TrackerViewerListViewEvent()
}
