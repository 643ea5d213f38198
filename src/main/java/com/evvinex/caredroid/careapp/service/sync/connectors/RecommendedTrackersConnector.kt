/*
 * Handles a person's recommended trackers through the shared beloved-module base, which uses
 * RecommendedTrackersApi and the person_local_id column. This subclass only posts start, failure
 * and finish events on the event bus, each keyed by the person's local id. The failure event wraps
 * the cause in a CareAppException naming that id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.RecommendedTrackersSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.service.api.RecommendedTrackersApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

class RecommendedTrackersConnector
    : BelovedModuleConnector<Person, RecommendedTracker, RecommendedTrackersApi>
(BaseModuleConnector.Companion.tagId, RecommendedTrackersApi(), "person_local_id", false) {

    /*
     * Lifecycle
     */
    override fun onStart(beloved: Person) {
        EventProvider.BUS.post(RecommendedTrackersSyncEvent.start(beloved.localId))
    }

    override fun onFailed(beloved: Person, e: Exception) {
        EventProvider.BUS.post(RecommendedTrackersSyncEvent.failed(
                beloved.localId,
                CareAppException("Error while loading the recommended trackers for the id=" + beloved.localId, e)))
    }

    override fun onFinish(beloved: Person) {
        EventProvider.BUS.post(RecommendedTrackersSyncEvent.finish(beloved.localId))
    }
}
