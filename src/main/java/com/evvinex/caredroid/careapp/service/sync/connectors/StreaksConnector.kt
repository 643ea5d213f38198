/*
 * Handles a person's streaks through the shared beloved-module base, which uses StreaksApi and the
 * person_local_id column. This subclass only posts start, failure and finish events on the event
 * bus, each carrying the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.service.api.StreaksApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

class StreaksConnector : BelovedModuleConnector<Person, Streak, StreaksApi>
(BaseModuleConnector.Companion.tagId, StreaksApi(), "person_local_id", true) {

    /*
     * BaseModuleConnector Overrides
     */
    override fun onStart(beloved: Person) {
        EventProvider.BUS.post(StreaksSyncEvent.StartStreaksSyncEvent(beloved.localId))
    }

    override fun onFailed(beloved: Person, e: Exception) {
        // The cause is wrapped in a CareAppException whose message includes the person's local id.
        EventProvider.BUS.post(StreaksSyncEvent.FailureStreaksSyncEvent(
                beloved.localId,
                CareAppException("Error while loading the streaks for the id=" + beloved.localId, e)))
    }

    override fun onFinish(beloved: Person) {
        EventProvider.BUS.post(StreaksSyncEvent.FinishStreaksSyncEvent(beloved.localId))
    }
}
