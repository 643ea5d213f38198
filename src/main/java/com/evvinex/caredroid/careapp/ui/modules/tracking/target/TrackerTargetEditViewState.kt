/*
 * Defines the single presenter-to-view state, carrying the person for choosing copy and the
 * settings to show.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.talmetec.amalia.core.ViewState

sealed class TrackerTargetEditViewState : ViewState {
    class TrackerSettingsLoaded(val person: Person, val trackerSettings: TrackerSettings) : TrackerTargetEditViewState()
}
