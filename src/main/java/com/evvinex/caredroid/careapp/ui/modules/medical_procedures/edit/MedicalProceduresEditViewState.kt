/*
 * The edit form's one view state: delivers the procedure to edit, whose type string decides which
 * fields are shown.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.model.MedicalProcedure

sealed class MedicalProceduresEditViewState : SimpleModuleViewState() {

    class ProcedureToEditLoaded(val procedure: MedicalProcedure) : MedicalProceduresEditViewState()
}
