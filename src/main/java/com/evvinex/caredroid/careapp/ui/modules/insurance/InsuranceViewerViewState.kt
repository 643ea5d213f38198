package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewState

/**
 * The only state the viewer renders; the view gets the whole plan at once rather than field by
 * field.
 */
sealed class InsuranceViewerViewState : ViewState {
    /**
     * Tells view the selected insurance plan to be displayed
     */
    class InsurancePlanLoaded(val plan: InsurancePlan) : InsuranceViewerViewState()
}
