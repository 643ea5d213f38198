package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.transition.inflate
import androidx.transition.isNotPresent
import androidx.transition.isPresent

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence
import com.walmart.caredroid.R

/**
 * An implementation of [InsuranceEditForm] dedicated to Medicare cards. It reports the special
 * data Medicare cards have, such as [Medicare id number][medicareIdContainer], and "Entitled to
 * Part A/B of Medicare" checkboxes. It also supports effective date.
 */
class InsuranceEditMedicareCardForm(context: Context) : LinearLayout(context), InsuranceEditForm {

    /**
     * A form field for the Medicare id.
     */
    val medicareIdContainer: ComponentFormFieldAllCaps

    /**
     * A form field for the effective date of the Medicare card.
     */
    val effectiveDateContainer: ComponentFormFieldDatePicker

    /**
     * A checkbox for the Part A of Medicare.
     */
    val entitledToPartA: AppCompatCheckBox

    /**
     * A checkbox for the Part B of Medicare.
     */
    val entitledToPartB: AppCompatCheckBox

    /**
     * A custom field for any notable info of the card/plan that you wish to note down.
     */
    val descriptionContainer: ComponentFormFieldMultilineLineSentence

    init {
        // Attaching to this layout must happen before the lookups below, since findViewById
        // searches only this view's children.
        context.inflate<android.view.View>(R.layout.layout_insurance_edit_medicare, this, true)
        medicareIdContainer = findViewById(R.id.module_insurance_edit_medicare_id_number_container)
        effectiveDateContainer = findViewById(R.id.module_insurance_edit_effective_date_container)
        entitledToPartA = findViewById(R.id.module_insurance_edit_is_entitled_to_part_a)
        entitledToPartB = findViewById(R.id.module_insurance_edit_is_entitled_to_part_b)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
    }

    /**
     * A method that is used to refresh this form view with data from [InsurancePlan] parameter.
     * All the data from the [InsurancePlan] will prefill the different form fields, if its
     * implementation allows it.
     *
     * @param insurancePlan the insurance plan containing relevant information that are used to
     *                      refresh the form with.
     */
    override fun refreshForm(insurancePlan: InsurancePlan) {
        // Fills the field only while it is empty, so refreshing again after the user has typed
        // keeps their input.
        medicareIdContainer.setTextIfEmpty(insurancePlan.medicareId)

        // Effective date
        if (effectiveDateContainer.dateStr.isNotPresent() && insurancePlan.effectiveOn.isPresent()) {
            // Fills the date only when the picker has none and the plan has one, so a date the
            // user picked is never replaced and an absent plan date never clears the field.
            effectiveDateContainer.setDate(insurancePlan.effectiveOn)
        }

        // Entitled to Medicare Part A & B
        insurancePlan.medicarePartA?.let { if (!entitledToPartA.isChecked) entitledToPartA.isChecked = it }
        insurancePlan.medicarePartB?.let { if (!entitledToPartB.isChecked) entitledToPartB.isChecked = it }

        // Like the id field, the description is prefilled only when the user has left it empty.
        descriptionContainer.setTextIfEmpty(insurancePlan.description)
    }

    /**
     * Based on the data stored on this form, update a given [InsurancePlan] with it.
     *
     * @param insurancePlan the insurance plan that will be updated with this form's data.
     */
    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        // Overwrites all five fields unconditionally. An empty field or an unchecked box is
        // written back as trimmed empty text or false, not skipped, so a plan value can be cleared
        // here.
        insurancePlan.apply {
            this.medicareId = medicareIdContainer.getTrimmedText()
            this.effectiveOn = effectiveDateContainer.dateStr
            this.medicarePartA = entitledToPartA.isChecked
            this.medicarePartB = entitledToPartB.isChecked
            this.description = descriptionContainer.getTrimmedText()
        }
    }

    /**
     * In order to allow save of the form, one must make sure that the needed data of the insurance
     * plan has been provided by the user in this form. In case there is no data to save, this
     * method rejects the validation of this form.
     *
     * @param insurancePlan the [InsurancePlan] the validation relates to.
     * @return true if the form validation is OK, false otherwise.
     */
    override fun validateForm(insurancePlan: InsurancePlan): Boolean =
            insurancePlan.frontPhotoUrl.isPresent() ||
            insurancePlan.frontPhotoTemporaryUpload.isPresent() ||
            medicareIdContainer.isNotEmpty() ||
            effectiveDateContainer.isNotEmpty() ||
            entitledToPartA.isChecked ||
            entitledToPartB.isChecked ||
            descriptionContainer.isNotEmpty()

    /**
     * Returns the view for this form.
     */
    override val formView: InsuranceEditMedicareCardForm get() = this

}
