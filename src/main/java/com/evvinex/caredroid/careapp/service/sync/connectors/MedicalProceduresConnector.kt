/*
 * Handles a person's medical procedures through the shared beloved-module base, which uses
 * MedicalProceduresApi and the person_local_id column. This subclass only names the entity type it
 * supports and posts start, failure and finish events. Each event is keyed by the person's local
 * id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.MedicalProceduresSyncEvent
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.service.api.MedicalProceduresApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

class MedicalProceduresConnector
    : BelovedModuleConnector<Person, MedicalProcedure, MedicalProceduresApi>
(BaseModuleConnector.Companion.tagId, MedicalProceduresApi(), "person_local_id", false) {


    /*
     * Lifecycle Overrides
     */
    override fun supportedEntities(): Array<String> {
        // A single entity name is declared for this connector.
        return arrayOf("medical_procedures")
    }

    override fun onStart(beloved: Person) {
        EventProvider.BUS.post(
                MedicalProceduresSyncEvent.StartMedicalProceduresSyncEvent(
                        beloved.localId))
    }

    override fun onFailed(beloved: Person, e: Exception) {
        // The cause is wrapped in a CareAppException whose message includes the person's local id,
        // so a listener can tell which person failed.
        EventProvider.BUS.post(
                MedicalProceduresSyncEvent.FailureMedicalProceduresSyncEvent(
                        beloved.localId,
                        CareAppException("Error while loading the medical procedure for the id=" + beloved.localId,
                                e)))
    }

    override fun onFinish(beloved: Person) {
        EventProvider.BUS.post(
                MedicalProceduresSyncEvent.FinishMedicalProceduresSyncEvent(
                        beloved.localId))
    }
}
