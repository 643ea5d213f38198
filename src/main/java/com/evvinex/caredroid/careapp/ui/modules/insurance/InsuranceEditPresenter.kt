/*
 * Shows and saves one insurance plan for a person, with the plan's id, person and card label taken
 * from the module uri. loadData reads the plan on a background dispatcher, or falls back to the
 * newInsurancePlan instance with defaults filled in, and then pushes InsurancePlanLoaded from
 * mainScope. It runs when the person is initialized and again whenever InsurancePlan content
 * changes. On SaveAsked, the form writes into the plan and validates it; a valid plan is stored,
 * synced and tracked before SaveComplete is pushed, otherwise CannotSave is pushed.
 * prefilledMemberId is set by loadData and read only by the save analytics.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import androidx.transition.sync
import androidx.transition.isPresent
import androidx.transition.getTimeNowUTCStr
import android.text.TextUtils
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewEvent.SaveAsked
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewState.CannotSave
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewState.InsurancePlanLoaded
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditViewState.SaveComplete
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InsuranceEditPresenter : BasePersonCareDroidPresenter() {
    val newInsurancePlan = InsurancePlan()
    var prefilledMemberId = false

    override fun observableModels() = listOf(InsurancePlan::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Changes to other model classes are ignored, so only InsurancePlan updates trigger a
        // reload.
        if (dataClass == InsurancePlan::class.java) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SaveAsked -> scopeFor(this, Dispatchers.Default).launch {
                // The form's values are copied into the plan first, so validation checks the
                // edited plan rather than the loaded one.
                event.form.updateInsurancePlan(event.insurancePlan)
                if (event.form.validateForm(event.insurancePlan)) {
                    val insurancePlanDao = Content.get().getSyncableDao(InsurancePlan::class.java, true)
                    insurancePlanDao.createOrUpdate(event.insurancePlan)
                    // Storing is followed by a sync of the module at moduleSyncUri().
                    sync(ModulesProvider.getInstance()[moduleSyncUri()])
                    // Analytics and the state push are sent to mainScope, leaving the background
                    // coroutine that did the storage.
                    mainScope.launch {
                        Analytics.builder()
                                .let {
                                    // isNew() picks the event: a new plan is reported as an item
                                    // added and an existing one as an item edited.
                                    if (event.insurancePlan.isNew())
                                        it.itemAdded("Insurance")
                                    else
                                        it.itemEdited("Insurance")
                                }
                                .source(ModuleUri.getSource(uri))
                                .apply {
                                    // The provider and member-id properties are attached only for
                                    // new plans.
                                    if (event.insurancePlan.isNew()) {
                                        customProperty("Provider", event.insurancePlan.insuranceProviderId)
                                        customProperty("Member id", TextUtils.isEmpty(event.insurancePlan.memberId).not())
                                        customProperty("Prefilled member id", prefilledMemberId)
                                    }
                                }
                                .trackEvent()
                        pushState(SaveComplete)
                    }
                } else {
                    mainScope.launch {
                        pushState(CannotSave)
                    }
                }
            }
        }
    }

    fun loadData() {
        scopeFor(this, Dispatchers.Default).launch {
            val queryBuilder = Content.get().getBaseDao(InsurancePlan::class.java).queryBuilder()
            queryBuilder.where().eq("_id", ModuleUri.getEntityId(uri))
            // If no row has an _id equal to the uri's entity id, the shared newInsurancePlan is
            // used instead.
            val insurancePlan = queryBuilder.queryForFirst() ?: newInsurancePlan
            // A plan not yet stored locally gets its defaults from the module uri
            if (insurancePlan.localId == 0L) {
                insurancePlan.personLocalId = ModuleUri.getPersonId(uri)
                insurancePlan.createdAt = getTimeNowUTCStr()
                // When the uri has no label parameter, the type is set from "Health".
                insurancePlan.setTypeFromCardLabel(ModuleUri.getParameter(uri, InsuranceEditFragment.Parameters.KEY_LABEL, "Health"))
                insurancePlan.setIsNew(true)
            }
            // Taken at load time, before any form edits, so it shows whether the member id was
            // already there.
            prefilledMemberId = insurancePlan.memberId.isPresent()
            mainScope.launch {
                pushState(InsurancePlanLoaded(insurancePlan))
            }
        }
    }
}
