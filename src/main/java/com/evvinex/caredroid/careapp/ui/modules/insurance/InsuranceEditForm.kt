package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.view.View
import com.evvinex.caredroid.careapp.model.InsurancePlan

/**
 * One kind of insurance card form (health, dental and vision, Medicare, other) shown by the
 * insurance editor: it fills itself from a plan, writes its fields back, and says whether the plan
 * may be saved.
 */
interface InsuranceEditForm {

    /** The form's view, added to the editor's form container. */
    val formView: View

    /** Fills the form's empty fields from the plan. */
    fun refreshForm(insurancePlan: InsurancePlan)

    /** Writes the form's fields into the plan. */
    fun updateInsurancePlan(insurancePlan: InsurancePlan)

    /** Whether the plan, once updated, holds enough to be saved. */
    fun validateForm(insurancePlan: InsurancePlan): Boolean
}
