/*
 * Defines the fixed set of events this list screen can emit: adding a procedure, or opening or
 * deleting one carried procedure.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.core.ViewEvent

sealed class MedicalProceduresViewEvent : ViewEvent {

    object AddProcedureClicked : MedicalProceduresViewEvent()
    class ProcedureClicked(val procedure: MedicalProcedure) : MedicalProceduresViewEvent()
    class ProcedureDeleteClicked(val procedure: MedicalProcedure) : MedicalProceduresViewEvent()
}
