/*
 * Shows the health card fields, including the pharmacy rx BIN and PCN numbers, inside a
 * LinearLayout and syncs them with an InsurancePlan through the InsuranceEditForm calls. The init
 * block inflates the layout and binds the eight field views once. refreshForm fills the fields
 * from the plan, updateInsurancePlan writes them back, and validateForm reports whether the card
 * has any content. Unlike the dental and vision form, it uses a card issue date and rx fields.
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
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone
import com.walmart.caredroid.R

class InsuranceEditHealthCardForm(context: Context) : LinearLayout(context), InsuranceEditForm {

    val insuranceProviderContainer: ComponentFormFieldAutocomplete
    val cardIssueDateContainer: ComponentFormFieldDatePicker
    val memberIdContainer: ComponentFormFieldAllCaps
    val groupIdContainer: ComponentFormFieldAllCaps
    val rxBinContainer: ComponentFormFieldNumber
    val rxPcnContainer: ComponentFormFieldNumber
    val insurancePhoneContainer: ComponentFormFieldPhone
    val descriptionContainer: ComponentFormFieldMultilineLineSentence

    /**
     * Returns this instance, so the form is itself the view that the caller shows.
     */
    override val formView: InsuranceEditHealthCardForm
        get() = this

    init {
        // This must run before the findViewById calls below, which all read children of this
        // layout.
        context.inflate<android.view.View>(R.layout.layout_insurance_edit_health_card, this, true, false)

        //Insurance provider autocomplete
        insuranceProviderContainer = findViewById<ComponentFormFieldAutocomplete>(R.id.module_insurance_edit_insurance_provider_container).apply {
            // Provider suggestions come from the string array resource of provider names.
            setItems(R.array.insurance_provider_names)
        }

        cardIssueDateContainer = findViewById(R.id.module_insurance_edit_issue_date_container)
        memberIdContainer = findViewById(R.id.module_insurance_edit_member_id_container)
        groupIdContainer = findViewById(R.id.module_insurance_edit_group_number_container)
        rxBinContainer = findViewById(R.id.module_insurance_edit_rx_bin_container)
        rxPcnContainer = findViewById(R.id.module_insurance_edit_rx_pcn_container)
        insurancePhoneContainer = findViewById(R.id.module_insurance_edit_insurance_phone_number_container)
        descriptionContainer = findViewById(R.id.module_insurance_edit_description_container)
    }

    override fun refreshForm(insurancePlan: InsurancePlan) {
        insurancePlan.run {
            insuranceProviderContainer.setTextIfEmpty(insuranceProviderName)
            when {
                // The issue date is set only when the picker is empty and the plan has
                // cardIssuedOn, so a date already picked on screen survives a refresh.
                cardIssueDateContainer.dateStr.isNotPresent() && cardIssuedOn.isPresent() -> cardIssueDateContainer.setDate(cardIssuedOn)
            }
            memberIdContainer.setTextIfEmpty(memberId)
            // The group field is filled from rxGroupId, not groupId, and updateInsurancePlan
            // writes it back to rxGroupId, so both directions must change together.
            groupIdContainer.setTextIfEmpty(rxGroupId)
            rxBinContainer.setTextIfEmpty(bin)
            rxPcnContainer.setTextIfEmpty(pcn)
            insurancePhoneContainer.setTextIfEmpty(phoneNumber)
            descriptionContainer.setTextIfEmpty(description)
        }
    }

    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        insurancePlan.run {
            insuranceProviderName = insuranceProviderContainer.getTrimmedText()
            // Each plan property is replaced by the current form value, including cardIssuedOn
            // taken from the picker's date string.
            cardIssuedOn = cardIssueDateContainer.getDateStr()
            memberId = memberIdContainer.getTrimmedText()
            rxGroupId = groupIdContainer.getTrimmedText()
            bin = rxBinContainer.getTrimmedText()
            pcn = rxPcnContainer.getTrimmedText()
            phoneNumber = insurancePhoneContainer.getTrimmedText()
            description = descriptionContainer.getTrimmedText()
        }
    }

    override fun validateForm(insurancePlan: InsurancePlan): Boolean {
        // Returns true as soon as any one item has content: a front photo URL, a pending front
        // photo upload, or any of the eight fields. An rx BIN alone gives true, while no front
        // photo and eight empty fields give false.
        return insurancePlan.frontPhotoUrl.isPresent() ||
                insurancePlan.frontPhotoTemporaryUpload.isPresent() ||
                insuranceProviderContainer.isNotEmpty() ||
                cardIssueDateContainer.isNotEmpty() ||
                memberIdContainer.isNotEmpty() ||
                groupIdContainer.isNotEmpty() ||
                rxBinContainer.isNotEmpty() ||
                rxPcnContainer.isNotEmpty() ||
                insurancePhoneContainer.isNotEmpty() ||
                descriptionContainer.isNotEmpty()
    }
}
