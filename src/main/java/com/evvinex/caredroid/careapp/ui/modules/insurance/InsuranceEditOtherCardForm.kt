package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.content.Context
import android.widget.LinearLayout

import androidx.transition.inflate
import androidx.transition.isPresent

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence
import com.walmart.caredroid.R

/**
 * An implementation of [InsuranceEditForm] related to allow user to define an "other" insurance
 * plan card.
 * Since it is of "other" type, the content is limited to the "card type" and description of the
 * plan's custom data. There is no effective date defined for this type.
 */
class InsuranceEditOtherCardForm(context: Context) : LinearLayout(context), InsuranceEditForm {

    /**
     * A form field for the name/type of the card/plan.
     */
    val cardTypeContainer: ComponentFormFieldSingleLineSentence

    /**
     * A custom field for any notable info of the card/plan that you wish to note down.
     */
    val descriptionContainer: ComponentFormFieldMultilineLineSentence

    init {
        // Inflating with attach set to true must come first, because the lookups below search only
        // this layout's children.
        context.inflate<android.view.View>(R.layout.layout_insurance_edit_other, this, true)
        cardTypeContainer = findViewById(R.id.module_insurance_edit_card_type_container)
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
        // Prefills only while the field is empty, so calling refresh again keeps anything the user
        // already typed.
        cardTypeContainer.setTextIfEmpty(insurancePlan.name)
        // Follows the same fill-only-when-empty rule as the card type field.
        descriptionContainer.setTextIfEmpty(insurancePlan.description)
    }

    /**
     * Based on the data stored on this form, update a given [InsurancePlan] with it.
     *
     * @param insurancePlan the insurance plan that will be updated with this form's data.
     */
    override fun updateInsurancePlan(insurancePlan: InsurancePlan) {
        // Both fields are overwritten with their trimmed text even when empty, so blanking a field
        // clears the plan's name or description.
        insurancePlan.apply {
            this.name = cardTypeContainer.getTrimmedText()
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
            cardTypeContainer.isNotEmpty() ||
            descriptionContainer.isNotEmpty()

    /**
     * Returns the view for this form.
     *
     * @return the view of such form.
     */
    override val formView: InsuranceEditOtherCardForm get() = this

}
