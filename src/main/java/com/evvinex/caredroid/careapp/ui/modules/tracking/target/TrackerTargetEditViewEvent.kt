/*
 * Defines the view-to-presenter save event, carrying the callback used to close the screen and the
 * edited settings.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class TrackerTargetEditViewEvent : ViewEvent {
    class SaveTrackerSettings(val moduleCallback: ModuleCallback, val trackerSettings: TrackerSettings) : TrackerTargetEditViewEvent()
}
