package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import com.talmetec.amalia.core.ViewState

/**
 * Each state carries the strings the view shows; only Error has a footer, so the other states
 * leave the footer hidden.
 */
sealed class MedicationProgressIndicationState : ViewState {
    /**
     * state to define the view while uploading
     */
    class Uploading(@JvmField val headerText: String) : MedicationProgressIndicationState()

    /**
     * state to define the view while processing
     */
    class Processing(@JvmField val headerText: String) : MedicationProgressIndicationState()

    /**
     * state to define the view when the process is completed
     */
    class Complete(@JvmField val headerText: String) : MedicationProgressIndicationState()

    /**
     * state to define the error view.
     */
    class Error(@JvmField val headerText: String, @JvmField val footerText: String, code: Int) : MedicationProgressIndicationState()
}
