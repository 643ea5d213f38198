/*
 * States the insurance edit delegate renders: a loaded plan to display, and the two outcomes of a
 * save, success or refusal.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewState

sealed class InsuranceEditViewState : ViewState {

    class InsurancePlanLoaded(val insurancePlan: InsurancePlan) : InsuranceEditViewState()

    object SaveComplete : InsuranceEditViewState()

    object CannotSave : InsuranceEditViewState()

}
