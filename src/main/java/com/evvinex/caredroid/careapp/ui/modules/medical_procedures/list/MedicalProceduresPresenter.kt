/*
 * Presents a person's medical procedures of one kind, taken from the module URI's "type"
 * parameter. loadInitialState must run first, because it sets type and title, which every loading
 * path reads; an unrecognised type leaves title empty and pushes an unsupported state instead. The
 * list is reloaded through loadMedicationProcedures when the person is initialized, when cached
 * MedicalProcedure content changes and when a sync finishes. View events become navigation
 * requests, a sync request, or a soft delete followed by a sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import com.evvinex.caredroid.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.MedicalProceduresSyncEvent
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import androidx.transition.queryMedicalProceduresByKind
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MedicalProceduresPresenter : BasePersonCareDroidPresenter(true) {

    /**
     * Also serves as the supported flag: an empty title means the type was not recognised.
     */
    lateinit var title: String
    lateinit var type: String

    override fun loadInitialState() {

        // A missing "type" parameter throws, so later code reads type without null checks.
        type = ModuleUri.getParameter(uri, "type")
                ?: throw IllegalStateException("Medical Procedure 'kind' must be provided")

        title = when (type) {
            "Surgery" -> getString(R.string.module_surgeries_title)
            "Vaccination" -> getString(R.string.module_vaccines_title)
            else -> {
                // The unsupported state is pushed here and the branch yields "", which makes every
                // later load return early.
                pushState(MedicalProceduresViewState.UnsupportedMedicalProcedure(getString(R.string.module_medical_procedures_unsupported)))
                ""
            }
        }
        Analytics.builder().indexViewed().apply {
            customProperty("Type", type.capitalize())
            customProperty("Source", getUriSource())
            trackEvent()
        }
    }

    /**
     * The result arrives asynchronously: the query runs in a coroutine on mainScope and the state
     * is pushed when it completes; a kind other than "Surgery" or "Vaccination" pushes nothing.
     */
    fun loadMedicationProcedures(person: Person, medicalProcedureKind: String) {
        if (title.isEmpty()) // Means that page isn't supported
            return

        mainScope().launch {
            // The query filters by the type field, while the state chosen below follows
            // medicalProcedureKind; every caller shown passes type for both.
            val procedures = person.queryMedicalProceduresByKind(type, person.localId)

            when (medicalProcedureKind) {
                "Surgery" -> pushState(MedicalProceduresViewState.SurgeriesLoaded(procedures, R.drawable.illustration_surgeries_emptystate))
                "Vaccination" -> pushState(MedicalProceduresViewState.VaccinesLoaded(procedures, R.drawable.illustration_vaccinations_emptystate))
            }
        }
    }

    override fun observableModels(): List<Class<MedicalProcedure>> = listOf(MedicalProcedure::class.java)

    /**
     * A change to any observed model class triggers a full reload for the current person.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        loadMedicationProcedures(currentPerson, type)
    }

    @Suppress("unused")
    @Subscribe
    fun onMedicalProcedureSyncEvent(event: MedicalProceduresSyncEvent) {
        // Start shows a refresh indicator, failure ends it with an error message, and finish
        // reloads the list from local storage.
        when (event) {
            is MedicalProceduresSyncEvent.StartMedicalProceduresSyncEvent -> pushState(SimpleModuleViewState.RefreshStarted())
            is MedicalProceduresSyncEvent.FinishMedicalProceduresSyncEvent -> loadMedicationProcedures(currentPerson, type)
            is MedicalProceduresSyncEvent.FailureMedicalProceduresSyncEvent -> pushState(SimpleModuleViewState.RefreshFinished(getString(R.string.module_medical_procedures_failed_to_sync)))
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadMedicationProcedures(person, type)
    }

    override fun onViewEvent(event: ViewEvent) {
        when(event) {
            is MedicalProceduresViewEvent.ProcedureDeleteClicked -> {
                val procedure = event.procedure
                // The delete completes before sync is called, because both run in order inside the
                // same coroutine.
                defaultScope().launch {
                    Analytics.builder().itemRemoved(procedure.type.capitalize()).apply {
                        customProperty("Source", getUriSource())
                        trackEvent()
                    }
                    updateProcedureAsDeleted(procedure.localId)
                    sync(36)
                }
            }
            is MedicalProceduresViewEvent.AddProcedureClicked -> {
                val uri = ModuleUri.performActionAdd()
                        .withParameter("type", type)
                        .withSource(getUriSource())
                        .forPerson(uri)
                        .on("medical_procedures")
                        .build()
                pushState(SimpleModuleViewState.NavigationRequest(uri))
            }
            is MedicalProceduresViewEvent.ProcedureClicked -> {
                val procedure = event.procedure
                val uri = ModuleUri.performActionEdit()
                        .withParameter("type", type)
                        .withSource(getUriSource())
                        .forPerson(uri)
                        .on("medical_procedures")
                        .withId(procedure.localId)
                        .build()
                pushState(SimpleModuleViewState.NavigationRequest(uri))
            }
            is SimpleModuleViewEvent.RefreshRequest -> sync(36)
        }
    }

    /**
     * Soft delete: the row with the matching _id is kept but flagged deleted and no longer a
     * draft, on Dispatchers.Default.
     */
    private suspend fun updateProcedureAsDeleted(procedureId: Long) {
        withContext(Dispatchers.Default) {
            val medicalProcedureDao = Content.get().getSyncableDao(MedicalProcedure::class.java, true)
            medicalProcedureDao.updateBuilder()
                    .apply {
                        updateColumnValue("is_draft", false)
                        updateColumnValue("is_deleted", true)
                        where().eq("_id", procedureId)
                    }
                    .update()
        }
    }

}
