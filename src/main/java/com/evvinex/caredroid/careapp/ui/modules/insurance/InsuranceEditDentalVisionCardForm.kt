/*
 * Shows the dental or vision card fields inside a LinearLayout and moves data between them and an
 * InsurancePlan through the InsuranceEditForm calls. The init block inflates the layout and binds
 * the six field views once, and every later call works on those same views. refreshForm copies
 * plan values into the fields, updateInsurancePlan copies the fields back into the plan, and
 * validateForm decides whether the card holds anything.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.widget.LinearLayout
import androidx.transition.inflate
import androidx.transition.isNotPresent
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone
import com.walmart.caredroid.R

class InsuranceEditDentalVisionCardForm(context: Context) : LinearLayout(context), InsuranceEditForm {

    val insuranceProviderContainer: ComponentFormFieldAutocomplete
    val effectiveDateContainer: ComponentFormFieldDatePicker
    val memberIdContainer: ComponentFormFieldAllCaps
    val groupIdContainer: ComponentFormFieldAllCaps
    val insurancePhoneContainer: ComponentFormFieldPhone
    val descriptionContainer: ComponentFormFieldMultilineLineSentence

    /**
     * Returns this instance, so the form object is also the view that callers place on screen.
     */
    override val formView: InsuranceEditDentalVisionCardForm
        get() = this

    init {
        // Inflation has to come first, because every findViewById below reads a child of this
        // inflated layout.
        context.inflate<android.view.View>(R.layout.layout_insurance_edit_dental_vision, this, true, false)

        //Insurance provider autocomplete
        insuranceProviderContainer = findViewById<ComponentFormFieldAutocomplete>(R.id.module_insurance_edit_insurance_provider_container).apply {
            // Fills the autocomplete suggestions from the string array resource of provider names.
            setItems(R.array.insurance_provider_names)
        }

        effectiveDateContainer = findViewById(R.id.module_insurance_edit_effective_date_container)
        memberIdContainer = findViewById(R.id.module_insurance_edit_member_id_container)
        groupIdContainer = findViewById(R.id.module_insurance_edit_group_number_container)
        insurancePhoneContainer = findViewById(R.id.module_insurance_edit_insurance_phone_number_container)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
    }

    override fun refreshForm(insurancePlan: InsurancePlan) {
        insurancePlan.run {
            insuranceProviderContainer.setTextIfEmpty(insuranceProviderName)

            when {
                // The date is copied only when the picker has no date yet and the plan has one, so
                // a date the user already picked stays even if effectiveOn differs.
                effectiveDateContainer.dateStr.isNotPresent() && effectiveOn.isPresent() -> effectiveDateContainer.setDate(effectiveOn)
            }

            memberIdContainer.setTextIfEmpty(memberId)
            groupIdContainer.setTextIfEmpty(groupId)
            insurancePhoneContainer.setTextIfEmpty(phoneNumber)
            descriptionContainer.setTextIfEmpty(description)
        }
    }

    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        insurancePlan.run {
            // Every plan property is overwritten with the current form value, so clearing a field
            // on screen also replaces the plan's stored value.
            insuranceProviderName = insuranceProviderContainer.getTrimmedText()
            effectiveOn = effectiveDateContainer.getDateStr()
            memberId = memberIdContainer.getTrimmedText()
            groupId = groupIdContainer.getTrimmedText()
            phoneNumber = insurancePhoneContainer.getTrimmedText()
            description = descriptionContainer.getTrimmedText()
        }
    }

    override fun validateForm(insurancePlan: InsurancePlan): Boolean {
        // Returns true once any single item has content: a front photo URL, a pending front photo
        // upload, or any one field. A form with only a description returns true, and one with no
        // front photo and all fields empty returns false.
        return insurancePlan.frontPhotoUrl.isPresent() ||
                insurancePlan.frontPhotoTemporaryUpload.isPresent() ||
                insuranceProviderContainer.isNotEmpty() ||
                effectiveDateContainer.isNotEmpty() ||
                memberIdContainer.isNotEmpty() ||
                groupIdContainer.isNotEmpty() ||
                insurancePhoneContainer.isNotEmpty() ||
                descriptionContainer.isNotEmpty()
    }
}
