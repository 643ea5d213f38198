/*
 * Events the edit form pushes from its app bar, each carrying the procedure after the form's
 * current values were written into it.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.core.ViewEvent

sealed class MedicalProceduresEditViewEvent : ViewEvent {

    /**
     * Pushed without any validation.
     */
    class CancelEditMedicalProcedure(val draftMedicalProcedure: MedicalProcedure) : MedicalProceduresEditViewEvent()

    class SaveEditMedicalProcedure(val draftMedicalProcedure: MedicalProcedure) : MedicalProceduresEditViewEvent()
}
