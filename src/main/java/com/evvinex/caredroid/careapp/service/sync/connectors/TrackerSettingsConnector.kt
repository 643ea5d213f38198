/*
 * Handles a person's tracker settings through the shared beloved-module base, which uses
 * TrackerSettingsApi and the person_local_id column. This subclass only posts start, failure and
 * finish events on the event bus, each carrying the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TrackerSettingsSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.service.api.TrackerSettingsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

class TrackerSettingsConnector
    : BelovedModuleConnector<Person, TrackerSettings, TrackerSettingsApi>
(BaseModuleConnector.Companion.tagId, TrackerSettingsApi(), "person_local_id", true) {

    /*
     * Lifecycle
     */
    override fun onStart(beloved: Person) {
        EventProvider.BUS.post(TrackerSettingsSyncEvent.StartTrackerSettingsSyncEvent(beloved.localId))
    }

    override fun onFailed(beloved: Person, e: Exception) {
        // The cause is wrapped in a CareAppException whose message includes the person's local id,
        // so listeners can match the failure to a person.
        EventProvider.BUS.post(TrackerSettingsSyncEvent.FailureTrackerSettingsSyncEvent(
                beloved.localId,
                CareAppException("Error while loading the recommended trackers for the id=" + beloved.localId, e)))
    }

    override fun onFinish(beloved: Person) {
        EventProvider.BUS.post(TrackerSettingsSyncEvent.FinishTrackerSettingsSyncEvent(beloved.localId))
    }
}
