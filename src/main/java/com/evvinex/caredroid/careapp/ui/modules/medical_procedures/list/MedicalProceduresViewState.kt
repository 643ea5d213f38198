/*
 * Defines the states the list screen renders: vaccine or surgery lists, each paired with an
 * empty-state image resource, or an unsupported-procedure error message.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.core.ViewState

sealed class MedicalProceduresViewState : ViewState {

    class VaccinesLoaded(val vaccines: List<MedicalProcedure>, val backgroundResource: Int) : MedicalProceduresViewState()
    class SurgeriesLoaded(val surgeries: List<MedicalProcedure>, val backgroundResource: Int) : MedicalProceduresViewState()
    class UnsupportedMedicalProcedure(val errorString: String) : MedicalProceduresViewState()
}
