/*
 * Plugs achievement sync for a Person into the BelovedModuleConnector flow. It gives the base the
 * tag, a new AchievementsApi, the "person_local_id" field and a false flag. Each lifecycle
 * override posts an AchievementsSyncEvent on EventProvider.BUS keyed by the person's localId, so
 * listeners can follow the start, finish and failure of one person's sync.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import app.helpers.AppHelper
import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.AchievementsSyncEvent
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.service.api.AchievementsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

/**
 * This connector handles the SYNC of achievements
 */
class AchievementsConnector : BelovedModuleConnector<Person, Achievement, AchievementsApi>(BaseModuleConnector.Companion.tagId, AchievementsApi(), "person_local_id", false) {

    //region Accessors

    override fun supportedEntities(): Array<String> {
        // Both the singular and the plural entity name are matched to this connector.
        return arrayOf("achievement", "achievements")
    }

    //endregion

    //region BaseModuleConnector

    override fun onStart(model: Person) {
        EventProvider.BUS.post(AchievementsSyncEvent.StartAchievementsSyncEvent(model.localId))
    }

    override fun onFinish(model: Person) {
        EventProvider.BUS.post(AchievementsSyncEvent.FinishAchievementsSyncEvent(model.localId))
    }

    override fun onFailed(model: Person, e: Exception) {
        val message = StringBuilder().apply {
            append("Error while loading the achievement for the id=")
            // The person's local id is written into the same builder right after "id=", so the
            // message reads "...for the id=" followed by that id.
            AppHelper.appendLocalId(model, this)
        }
        EventProvider.BUS.post(AchievementsSyncEvent.FailureAchievementsSyncEvent(model.localId, CareAppException(message.toString(), e)))
    }

    //endregion

}
