package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.net.Uri
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

/**
 * Each event carries the ModuleCallback so the presenter can route navigation without holding a
 * reference to the view.
 */
sealed class InsuranceViewerViewEvent : ViewEvent {
    /**
     * Tells the presenter user wishes to close this view
     */
    class ExitViewer(val moduleCallback: ModuleCallback) : InsuranceViewerViewEvent()

    /**
     * Tells the presenter user wish to view this insurance plan photo
     */
    class ViewPhoto(val moduleCallback: ModuleCallback, val photoUri: Uri) : InsuranceViewerViewEvent()

    /**
     * Tells the presenter user wish to add a photo plan for insurance plan
     */
    class AddPhoto(val moduleCallback: ModuleCallback, val plan: InsurancePlan) : InsuranceViewerViewEvent()

    /**
     * Tells the presenter user wish to delete this insurance plan
     */
    class DeletePlan(val moduleCallback: ModuleCallback, val plan: InsurancePlan) : InsuranceViewerViewEvent()

    /**
     * Tells the presenter user wish to edit this insurance plan
     */
    class EditPlan(val moduleCallback: ModuleCallback, val plan: InsurancePlan) : InsuranceViewerViewEvent()
}
