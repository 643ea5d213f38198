/*
 * Events the insurance edit screen pushes; SaveAsked carries the loaded plan together with the
 * form holding the user's edits.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewEvent

sealed class InsuranceEditViewEvent : ViewEvent {

    class SaveAsked(val insurancePlan: InsurancePlan, val form: InsuranceEditForm) : InsuranceEditViewEvent()

}
