/*
 * Loads one InsurancePlan for the screen's uri and turns user events into module actions. The plan
 * is queried on the Default dispatcher and pushed as InsurancePlanLoaded state from the main
 * scope. The first load runs when the person is initialized, and it runs again whenever
 * InsurancePlan content changes. Each view event carries the module callback to use and maps to a
 * built ModuleUri, a delete action or a close-cancelled signal.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InsuranceViewerPresenter : BasePersonCareDroidPresenter() {

    fun loadData() {

        // Queries by _id using the entity id from the uri and takes the first row; if none
        // matches, no state is pushed and the view keeps what it last showed.
        scopeFor(Dispatchers.Default).launch {
            Content.get().getBaseDao(InsurancePlan::class.java).queryBuilder().apply {
                where().eq("_id", ModuleUri.getEntityId(uri))
            }.queryForFirst()?.also { plan ->

                mainScope.launch {
                    // State is pushed from the main scope, not from the Default dispatcher the
                    // query ran on.
                    pushState(
                        InsuranceViewerViewState.InsurancePlanLoaded(plan)
                    )
                }
            }
        }
    }

    /**
     * Lists InsurancePlan as the observed model, matching the class check in onContentChanged
     * below.
     */
    override fun observableModels(): List<Class<InsurancePlan>> {
        return listOf(InsurancePlan::class.java)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == InsurancePlan::class.java) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }


    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is InsuranceViewerViewEvent.ViewPhoto -> {
                event.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionPhotoView(
                        event.photoUri.toString(),
                        true
                    ).forPerson(uri).build()
                )
            }
            is InsuranceViewerViewEvent.AddPhoto -> {
                val plan = event.plan
                // Opens the card scanner for this plan, labelled with its label and keyed by its
                // local id, asking for an insurance scan but not insurance details; the person id
                // and entity name come from this screen's uri.
                event.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionScanCard()
                        .withParcelableArgument(
                            CardScanFragment.KEY_CARD_SCANNER_PARAMS, CardScannersParameters
                                .builder()
                                .with(
                                    CardScannerParameters.builder(plan.getLabel())
                                        .withInsurancePlanLocalId(plan.localId)
                                        .requireInsuranceScan(true)
                                        .requireInsuranceDetails(false)
                                        .build()
                                ).build()
                        ).withParameter("rationale_type", 2)
                        .forPerson(ModuleUri.getPersonId(uri))
                        .on(ModuleUri.getEntityName(uri))
                        .build()
                )
            }
            is InsuranceViewerViewEvent.EditPlan -> {
                // Edits the plan by its local id under the fixed "insurance" entity name, not the
                // entity name taken from the uri.
                event.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionEdit()
                        .forPerson(uri)
                        .on("insurance")
                        .withId(event.plan.localId)
                        .build()
                )
            }
            is InsuranceViewerViewEvent.DeletePlan -> {
                // Marks the plan deleted through InsurancePlanDeleteAction, which is built with
                // the application context, the uri and the event's callback.
                InsurancePlanDeleteAction(
                    applicationContext, uri, event.moduleCallback,
                    true, event.plan
                ).setDeleted(InsurancePlan::class.java, true)
            }
            is InsuranceViewerViewEvent.ExitViewer -> {
                AppHelper.sendEditCloseCancelled(event.moduleCallback)
            }
        }
    }


}
