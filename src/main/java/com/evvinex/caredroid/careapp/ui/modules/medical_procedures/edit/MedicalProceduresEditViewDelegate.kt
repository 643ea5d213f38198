/*
 * Binds an edit form for a single medical procedure. A loaded view state supplies the procedure;
 * its type string picks the field hints and which fields are visible, and its values are copied
 * into the form. The app bar's cancel and save actions copy the form back into that same procedure
 * object and push it out as an event. Save pushes only when name and date pass validation.
 * renderViewState must have delivered a procedure before either action runs.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.transition.hide
import androidx.transition.show
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.components.common.ensureNotEmpty
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldName
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

/**
 * Implements the edit app bar callbacks itself, so the app bar's cancel and save buttons land
 * directly in the two methods below.
 */
class MedicalProceduresEditViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) :
    BaseCaredroidViewDelegate(lifecycleOwner, rootView),
    ComponentEditAppbarInteractions {

    // ===============================================================================================
    // App bar
    //================================================================================================

    override lateinit var componentAppBar: ComponentEditAppBar

    // ===============================================================================================
    // Views refs
    //================================================================================================

    private val root: LinearLayout = findViewById(R.id.module_medical_procedures_edit_root)

    /**
     * Assigned in init from the layout; applyData writes model values into them and updateDraft
     * reads them back, so they hold the form's data between load and save.
     */
    private val nameContainer: ComponentFormFieldMultilineLineSentence
    private val dateContainer: ComponentFormFieldDatePicker
    private val facilityContainer: ComponentFormFieldSingleLineSentence
    private val practitionerContainer: ComponentFormFieldName
    private val notesContainer: ComponentFormFieldMultilineLineSentence

    // ===============================================================================================
    // Fields
    //================================================================================================

    lateinit var procedure: MedicalProcedure

    // ===============================================================================================
    // Init
    //================================================================================================

    init {
        val layout = findViewById<LinearLayout>(R.id.module_medical_procedures_edit_form)

        nameContainer = findViewById(R.id.module_medical_procedure_name_container)
        dateContainer = findViewById(R.id.module_medical_procedure_date_container)
        facilityContainer = findViewById(R.id.module_medical_procedure_facility_container)
        practitionerContainer = findViewById(R.id.module_medical_procedure_practitioner_container)
        notesContainer = findViewById(R.id.module_medical_procedure_notes_container)

        setupEditAppBar(rootView)
    }

    // ===============================================================================================
    // Edit modality
    //================================================================================================

    override fun onComponentEditAppBarCancelClicked() = pushEvent(MedicalProceduresEditViewEvent.CancelEditMedicalProcedure(updateDraft() as MedicalProcedure))

    /**
     * Both checks run before being combined, because Boolean.and does not short-circuit, so the
     * date field is still checked when the name is empty; if either fails, no event is pushed at
     * all.
     */
    override fun onComponentEditAppBarSaveClicked() {
        val nameValid = nameContainer.ensureNotEmpty()
        val dateValid = dateContainer.ensureNotEmpty()

        if (nameValid.and(dateValid)) {
            pushEvent(MedicalProceduresEditViewEvent.SaveEditMedicalProcedure(updateDraft() as MedicalProcedure))
        }
    }

    // ===============================================================================================
    // View delegate
    //================================================================================================

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)
        when (state) {
            is MedicalProceduresEditViewState.ProcedureToEditLoaded -> {
                procedure = state.procedure
                // Exact, case-sensitive match on two type strings; any other type leaves hints,
                // visibility and field values as they were, yet the root is still shown below.
                when (state.procedure.type) {
                    "Vaccination" -> {
                        nameContainer.hint = getString(R.string.module_vaccines_name)
                        dateContainer.hint = getString(R.string.module_vaccines_date)
                        notesContainer.hint = getString(R.string.module_vaccines_notes)

                        nameContainer.show()
                        dateContainer.show()
                        notesContainer.show()

                        // Hidden fields are still filled by applyData and read back by
                        // updateDraft, so whatever location and practitioner a vaccination carries
                        // is written back into it on save or cancel.
                        facilityContainer.hide()
                        practitionerContainer.hide()

                        applyData(state.procedure)
                    }
                    "Surgery" -> {
                        nameContainer.hint = getString(R.string.module_surgeries_name)
                        dateContainer.hint = getString(R.string.module_surgeries_date)
                        facilityContainer.hint = getString(R.string.module_surgeries_facility)
                        practitionerContainer.hint = getString(R.string.module_surgeries_practitioner)
                        notesContainer.hint = getString(R.string.module_surgeries_notes)

                        nameContainer.show()
                        dateContainer.show()
                        facilityContainer.show()
                        practitionerContainer.show()
                        notesContainer.show()

                        applyData(state.procedure)
                    }
                }
                // Runs for every loaded procedure, whichever branch matched or none.
                root.show()
            }
        }
    }

    /**
     * Fills all five fields regardless of type, including ones the caller may have hidden.
     */
    fun applyData(procedure: MedicalProcedure) {
        nameContainer.text = procedure.name
        // TextUtils.isEmpty treats null and empty alike; in either case the picker keeps its
        // current date and no conversion is attempted.
        if (!TextUtils.isEmpty(procedure.dateTimeStamp)) {
            dateContainer.date = DateUtils.getDateTimeFromTimestamp(procedure.dateTimeStamp).toLocalDate()
        }
        notesContainer.text = procedure.notes
        facilityContainer.text = procedure.location
        practitionerContainer.text = procedure.practitioner
    }

    /**
     * Writes the form into the loaded procedure itself, not a copy: draft is the same reference,
     * so the delegate's procedure changes too, on cancel as well as on save. Calling this before a
     * procedure is loaded throws, since procedure is lateinit.
     */
    fun updateDraft(): BaseCachedModel? {
        val draft = procedure
        draft.name = nameContainer.text
        // A picked day becomes the timestamp of that day's midnight in the default time zone, via
        // Joda's toDateTimeAtStartOfDay; with no date picked the stored timestamp is set to null.
        draft.dateTimeStamp = dateContainer.date?.let { DateUtils.getTimestampFromMillis(it.toDateTimeAtStartOfDay().millis) }
        draft.location = facilityContainer.text
        draft.practitioner = practitionerContainer.text
        draft.notes = notesContainer.text

        return draft
    }
}
