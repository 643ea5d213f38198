/*
 * Drives an editor screen for one medical procedure of a person, whose kind comes from the module
 * URI's "type" parameter. Once the person is ready, it closes at once for unsupported kinds;
 * otherwise it builds a blank procedure for an add URI, or loads the stored one by entity id, and
 * pushes it to the view. The view sends back a draft on cancel or save. Cancel compares a non-new
 * draft with its stored copy to choose between a data-loss warning and closing. Save records
 * analytics, writes through the syncable DAO, requests a sync and then closes with a banner.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.defaultScope
import com.evvinex.caredroid.careapp.amalia.mainScope
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.MedicalProcedureType
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.queryable.queryMedicalProcedure
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MedicalProceduresEditPresenter : BasePersonCareDroidPresenter() {

    override fun loadInitialState() {
        val type = medicalProcedureType

        //Track
        val property = Analytics.builder().screenInteraction()
        // For the type "Surgery" the name becomes "Surgery editor"; capitalize only uppercases the
        // first character.
        property.customProperty("Name", type.capitalize() + " editor")
        property.customProperty("Action", "View")
        property.customProperty("Source", getUriSource())
        property.trackEvent()
    }

    override fun onPersonInitialized(person: Person) {
        // Checked before any query, so an unsupported type never creates or loads a procedure.
        if (!MedicalProcedureType.SUPPORTED.contains(medicalProcedureType)) {
            pushState(SimpleModuleViewState.CloseEditModule(getString(R.string.module_medical_procedures_unsupported)))
            return
        }

        mainScope.launch {
            // Resolve the new medical procedure
            val medicalProcedure = if (ModuleUri.isActionAdd(uri)) {
                MedicalProcedure.createBlankProcedure(person, medicalProcedureType)
            } else {
                // The cast throws if the query yields anything other than a MedicalProcedure,
                // including null.
                queryMedicalProcedure(ModuleUri.getEntityId(uri)) as MedicalProcedure
            }

            pushState(MedicalProceduresEditViewState.ProcedureToEditLoaded(medicalProcedure))
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is MedicalProceduresEditViewEvent.CancelEditMedicalProcedure -> {
                val medicalProcedure = event.draftMedicalProcedure

                // A new draft has no stored copy to compare against, so it closes without any
                // warning.
                if (medicalProcedure.isNew) {
                    pushState(SimpleModuleViewState.CloseEditModule())
                } else {
                    mainScope.launch {
                        // Resolve the underlying medical procedure being edited
                        val original = queryMedicalProcedure(ModuleUri.getEntityId(uri))

                        // Determine if there's a data loss
                        val hasDataLoss = withContext(Dispatchers.Default) { BaseCachedModel.diff(medicalProcedure, original) }
                        // A true diff means the draft differs from the stored copy, so the user is
                        // warned instead of silently losing edits.
                        if (hasDataLoss) {
                            pushState(SimpleModuleViewState.WarnOfDataLoss())
                        } else {
                            pushState(SimpleModuleViewState.CloseEditModule())
                        }
                    }
                }
            }

            is MedicalProceduresEditViewEvent.SaveEditMedicalProcedure -> {
                val procedure = event.draftMedicalProcedure

                // The steps run in order inside one coroutine, so the close state is pushed only
                // after the DAO write and the sync call return.
                defaultScope.launch {
                    // Track the save event
                    if (procedure.isNew) {
                        // isNew is read from the draft before persisting, which selects itemAdded
                        // versus itemEdited.
                        val property = Analytics.builder().itemAdded(procedure.type.capitalize())
                        property.customProperty("Source", getUriSource())
                        property.trackEvent()
                    } else {
                        val property = Analytics.builder().itemEdited(procedure.type.capitalize())
                        property.customProperty("Source", getUriSource())
                        property.trackEvent()
                    }

                    // Persist the object
                    Content.get().getSyncableDao(MedicalProcedure::class.java, true).createOrUpdate(procedure)

                    // Post a sync request
                    sync(36)

                    // Fast close the module
                    val topBannerMessage = when (medicalProcedureType) {
                        "Surgery" -> getString(R.string.module_medical_procedures_updated_surgery)
                        "Vaccination" -> getString(R.string.module_medical_procedures_updated_vaccine)
                        else -> throw IllegalStateException("Unsupported type")
                    }

                    // The banner is chosen by the exact strings "Surgery" and "Vaccination"; any
                    // other type throws before this push, after the procedure has been stored and
                    // the sync requested.
                    pushState(SimpleModuleViewState.CloseEditModule(topBannerMessage))
                }
            }
        }
    }

    /**
     * Every access throws if the URI has no "type" parameter, including the calls from
     * loadInitialState and onPersonInitialized.
     */
    val medicalProcedureType: String get() = ModuleUri.getParameter(uri, "type")!!
}
