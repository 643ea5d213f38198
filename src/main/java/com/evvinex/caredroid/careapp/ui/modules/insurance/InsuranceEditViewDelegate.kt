/*
 * Drives the insurance-plan edit screen by rendering states, building a form that matches the plan
 * type, and sending save or close requests to the module host. renderViewState must deliver
 * InsurancePlanLoaded before save or cancel can work, because it sets insurancePlan and form. Save
 * shows a progress dialog and pushes SaveAsked. SaveComplete or CannotSave hides the dialog, and
 * then either closes with a send action or shows a snackbar. Cancel and back fill a clone from the
 * form and compare it with the loaded plan, asking for confirmation only when they differ.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.transition.applyVisibility
import androidx.transition.getBackImageUri
import androidx.transition.getFrontImageUri
import androidx.transition.showSnackbar
import androidx.transition.with
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class InsuranceEditViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) :
    BaseCaredroidViewDelegate(lifecycleOwner, rootView), ComponentEditAppbarInteractions {

    override lateinit var componentAppBar: ComponentEditAppBar

    val frontImageRoot = findViewById<View>(R.id.module_insurance_edit_card_front_root)

    val frontImage = findViewById<ImageView>(R.id.module_insurance_edit_card_front_img)

    val backImageRoot = findViewById<View>(R.id.module_insurance_edit_card_back_root)

    val backImage = findViewById<ImageView>(R.id.module_insurance_edit_card_back_img)

    val formContainer = findViewById<FrameLayout>(R.id.module_insurance_edit_form_container)

    /**
     * Shown with a saving title when save is asked, and hidden again by either SaveComplete or
     * CannotSave.
     */
    val progressDialog = createProgressDialog()

    /**
     * Shown only when cancel finds unsaved edits; the keep button's listener is empty, so the
     * dialog just closes and editing goes on, while discard leaves through exit().
     */
    val cancelConfirmDialog: MaterialAlertDialogBuilder = ComponentAlertDialogBuilder(context).apply {
        setMessage(R.string.module_edit_unsaved_changes)
        setPositiveButton(R.string.module_edit_keep_editing, DialogInterface.OnClickListener { _, _ -> })
        setNegativeButton(R.string.module_edit_discard, DialogInterface.OnClickListener { _, _ -> exit() })
    }

    /**
     * Set by each InsurancePlanLoaded; save expects a load to have happened first.
     */
    lateinit var insurancePlan: InsurancePlan

    /**
     * Created once, on the first load, and kept for the life of the delegate.
     */
    lateinit var form: InsuranceEditForm

    init {
        setupEditAppBar(rootView)
    }

    /**
     * Asks the host to close the editor without saving, addressing the action to this screen's uri
     * and the entity name read from that uri.
     */
    fun exit() {
        moduleCallback.onModuleActionAsked(
            ModuleUri.performActionEditCloseCancelled().forPerson(uri)
                .on(ModuleUri.getEntityName(uri)).build()
        )
    }

    /**
     * Back goes through the same unsaved-changes check as the toolbar cancel button.
     */
    override fun onBackButtonPressed(): Boolean {
        onComponentEditAppBarCancelClicked()
        return true
    }

    override fun onComponentEditAppBarCancelClicked() {
        // Copy of the plan that the form writes its edits into, so the live plan stays untouched
        val initModel = runCatching { insurancePlan.deepClone() as InsurancePlan }.getOrNull()
        // A failed clone, including one attempted before any plan was loaded, skips the comparison
        // and closes at once.
        if (initModel == null) exit()
        else {
            // The form writes its current field values into the copy here, so the live plan keeps
            // the values it was loaded with.
            form.updateInsurancePlan(initModel)
            // Any difference from the live plan means unsaved edits, so the user must choose
            // between keeping them and discarding them.
            if (BaseCachedModel.diff(initModel, insurancePlan)) cancelConfirmDialog.show()
            else exit()
        }
    }

    override fun onComponentEditAppBarSaveClicked() {
        progressDialog.setTitle(R.string.saving)
        progressDialog.show()
        // The form travels with the plan so the save handler can read the user's edits from it.
        pushEvent(InsuranceEditViewEvent.SaveAsked(insurancePlan, form))
    }

    override fun renderViewState(state: ViewState) {
        when (state) {

            is InsuranceEditViewState.InsurancePlanLoaded -> {
                insurancePlan = state.insurancePlan

                // The form is built only while the container is empty, so later loads reuse the
                // first form and only refresh its values.
                if (formContainer.childCount == 0) {
                    // Vision and dental plans share one form, and any unrecognised type falls back
                    // to the health form.
                    form = when (insurancePlan.type) {
                        "HealthInsurancePlan" -> InsuranceEditHealthCardForm(context)
                        "VisionInsurancePlan",
                        "DentalInsurancePlan" -> InsuranceEditDentalVisionCardForm(context)
                        "MedicareInsurancePlan" -> InsuranceEditMedicareCardForm(context)
                        "OtherInsurancePlan" -> InsuranceEditOtherCardForm(context)
                        else -> InsuranceEditHealthCardForm(context) // Default
                    }

                    formContainer.addView(form.formView)
                }

                val frontUri = insurancePlan.getFrontImageUri(context)
                val backUri = insurancePlan.getBackImageUri(context)

                // Each card side's visibility follows whether its uri is non-null, and the block
                // loads that uri into the matching ImageView.
                frontImageRoot.applyVisibility(frontUri != null) {
                    with(context).load(frontUri).into(frontImage, null)
                }

                backImageRoot.applyVisibility(backUri != null) {
                    with(context).load(backUri).into(backImage, null)
                }

                // Runs on every load, after the form is sure to exist, so the fields show the
                // newest plan.
                form.refreshForm(insurancePlan)
            }

            is InsuranceEditViewState.SaveComplete -> {
                progressDialog.hide()
                // Closes with a send action; the entity name here is the fixed string "insurance",
                // not the one read from the uri as in exit().
                moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionEditCloseSend().forPerson(uri)
                        .on("insurance")
                        .build()
                )
            }

            is InsuranceEditViewState.CannotSave -> {
                // The save was refused, so the editor stays open and the user sees an error
                // snackbar instead of leaving.
                progressDialog.hide()
                rootView.showSnackbar(R.string.module_insurance_edit_empty_error)
            }

        }
    }

}
