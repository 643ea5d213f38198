/*
 * Keeps direct references to the views of a medication edit form on top of the data binding base
 * class, so code using the binding can reach each card, form field and check box as a field. The
 * constructor passes the binding component, root view and local field count to ViewDataBinding,
 * then stores the given views in public final fields. Each field is assigned exactly once. Being
 * abstract, the class must be subclassed before use.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;

public abstract class MedicationEditBinder extends ViewDataBinding {
    /**
     * General section card. Like every field here, it is public and final and holds the exact view
     * passed to the constructor.
     */
    public final LinearLayout moduleMedicationEditGeneralCard;
    /**
     * Multi-line form field for the instructions.
     */
    public final ComponentFormFieldMultilineLineSentence moduleMedicationEditInstructionContainer;
    /**
     * Text view in the locked section, kept next to that section's root layout below.
     */
    public final TextView moduleMedicationEditLockedHeaderDescription;
    /**
     * Root layout of the locked section, so callers can reach the whole section through one
     * reference.
     */
    public final LinearLayout moduleMedicationEditLockedRoot;
    /**
     * Plain text view, stored as given.
     */
    public final TextView moduleMedicationEditManagedByCz;
    /**
     * Phone form field.
     */
    public final ComponentFormFieldPhone moduleMedicationEditPhoneEditContainer;
    /**
     * The first of two prescription card layouts; each keeps its own constructor argument, so the
     * two must not be swapped.
     */
    public final LinearLayout moduleMedicationEditPrescriptionCard;
    /**
     * The second prescription card layout, stored separately from the first.
     */
    public final LinearLayout moduleMedicationEditPrescriptionCard2;
    /**
     * One of four prescription-side date pickers. All seven date pickers in this class share
     * ComponentFormFieldDatePicker, so only the field name tells them apart.
     */
    public final ComponentFormFieldDatePicker moduleMedicationEditPrescriptionDatePickerContainer;
    /**
     * Number field for the prescription quantity, one of the two number fields here.
     */
    public final ComponentFormFieldNumber moduleMedicationEditPrescriptionQuantityContainer;
    /**
     * Refill date picker; this and the next two are adjacent same-typed fields, which makes their
     * constructor arguments easy to mix up.
     */
    public final ComponentFormFieldDatePicker moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer;
    public final ComponentFormFieldDatePicker moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer;
    public final ComponentFormFieldDatePicker moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer;
    /**
     * Number field for refills left, the same type as the quantity field above.
     */
    public final ComponentFormFieldNumber moduleMedicationEditPrescriptionRefillsLeftContainer;
    /**
     * Multi-line form field for prescription remarks.
     */
    public final ComponentFormFieldMultilineLineSentence moduleMedicationEditPrescriptionRemarksEditContainer;
    /**
     * Check box stored as given; this class neither reads nor sets its checked state.
     */
    public final CheckBox moduleMedicationEditPropertyActiveCheck;
    /**
     * Spinner field in the property section.
     */
    public final ComponentFormFieldSpinner moduleMedicationEditPropertyEffectiveSpinnerContainer;
    /**
     * One of three property-section date pickers, alongside the expire-on and start-date fields
     * below.
     */
    public final ComponentFormFieldDatePicker moduleMedicationEditPropertyEndDatePickerContainer;
    public final ComponentFormFieldDatePicker moduleMedicationEditPropertyExpireOnDatePickerContainer;
    public final ComponentFormFieldDatePicker moduleMedicationEditPropertyStartDateContainer;
    /**
     * Photo card, held as a FrameLayout rather than a LinearLayout like the other cards.
     */
    public final FrameLayout moduleMedicationEditTakePhotosCard;
    /**
     * Autocomplete field; the next field has the same type, so the two depend on argument order.
     */
    public final ComponentFormFieldAutocomplete moduleMedicationEditWhereYouGetItContainer;
    /**
     * The second autocomplete field, stored like the one above.
     */
    public final ComponentFormFieldAutocomplete moduleMedicationEditWhoPrescribeItContainer;

    /**
     * Callers must pass each view in its own slot. Neighbouring parameters often share a type,
     * such as the three adjacent refill date pickers, so a swapped pair would still compile and
     * bind the wrong view.
     */
    public MedicationEditBinder(Object bindingComponent, View root, int localFieldCount,
                                   ComponentFormFieldSingleLineSentence moduleMedicationEditGeneralCoveredRxContainer, LinearLayout moduleMedicationEditGeneralCard, LinearLayout moduleMedicationEditGeneralEffectiveCard,
                                   ComponentFormFieldMultilineLineSentence moduleMedicationEditInstructionContainer, ComponentSpannableTextView moduleMedicationEditLockedDescription, TextView moduleMedicationEditLockedHeaderDescription,
                                   LinearLayout moduleMedicationEditLockedRoot, TextView moduleMedicationEditManagedByCz, ComponentFormFieldAutocomplete moduleMedicationEditPhoneCategoryContainer,
                                   ComponentFormFieldPhone moduleMedicationEditPhoneEditContainer, LinearLayout moduleMedicationEditPrescriptionCard, LinearLayout moduleMedicationEditPrescriptionCard2,
                                   ComponentFormFieldDatePicker moduleMedicationEditPrescriptionDatePickerContainer, ComponentFormFieldAllCaps moduleMedicationEditPrescriptionDrugNameContainer, ComponentFormFieldNumber moduleMedicationEditPrescriptionQuantityContainer,
                                   ComponentFormFieldDatePicker moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer, ComponentFormFieldDatePicker moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer, ComponentFormFieldDatePicker moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer,
                                   ComponentFormFieldNumber moduleMedicationEditPrescriptionRefillsLeftContainer, ComponentFormFieldMultilineLineSentence moduleMedicationEditPrescriptionRemarksEditContainer, CheckBox moduleMedicationEditPropertyActiveCheck,
                                   ComponentFormFieldSpinner moduleMedicationEditPropertyEffectiveSpinnerContainer, ComponentFormFieldDatePicker moduleMedicationEditPropertyEndDatePickerContainer, ComponentFormFieldDatePicker moduleMedicationEditPropertyExpireOnDatePickerContainer,
                                   ComponentFormFieldDatePicker moduleMedicationEditPropertyStartDateContainer, ScrollView moduleMedicationEditScrollView, FrameLayout moduleMedicationEditTakePhotosCard, TextView moduleMedicationEditTakePhotosHeader,
                                   ImageView moduleMedicationEditTakePhotosImageView, ComponentFormFieldMultilineLineSentence moduleMedicationEditTakePhotosLabelEdit, ComponentFormFieldAutocomplete moduleMedicationEditWhereYouGetItContainer,
                                   ComponentFormFieldAutocomplete moduleMedicationEditWhoPrescribeItContainer) {
        // Passes the binding component, root view and number of observed local fields to
        // ViewDataBinding before any view is stored.
        super(bindingComponent, root, localFieldCount);
        // Each assignment stores the reference as given, with no null check, so a null argument
        // leaves that field null for the binding's lifetime.
        this.moduleMedicationEditGeneralCard = moduleMedicationEditGeneralCard;
        this.moduleMedicationEditInstructionContainer = moduleMedicationEditInstructionContainer;
        this.moduleMedicationEditLockedHeaderDescription = moduleMedicationEditLockedHeaderDescription;
        this.moduleMedicationEditLockedRoot = moduleMedicationEditLockedRoot;
        this.moduleMedicationEditManagedByCz = moduleMedicationEditManagedByCz;
        this.moduleMedicationEditPhoneEditContainer = moduleMedicationEditPhoneEditContainer;
        this.moduleMedicationEditPrescriptionCard = moduleMedicationEditPrescriptionCard;
        this.moduleMedicationEditPrescriptionCard2 = moduleMedicationEditPrescriptionCard2;
        this.moduleMedicationEditPrescriptionDatePickerContainer = moduleMedicationEditPrescriptionDatePickerContainer;
        this.moduleMedicationEditPrescriptionQuantityContainer = moduleMedicationEditPrescriptionQuantityContainer;
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer = moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer;
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer = moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer;
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer = moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer;
        this.moduleMedicationEditPrescriptionRefillsLeftContainer = moduleMedicationEditPrescriptionRefillsLeftContainer;
        this.moduleMedicationEditPrescriptionRemarksEditContainer = moduleMedicationEditPrescriptionRemarksEditContainer;
        this.moduleMedicationEditPropertyActiveCheck = moduleMedicationEditPropertyActiveCheck;
        this.moduleMedicationEditPropertyEffectiveSpinnerContainer = moduleMedicationEditPropertyEffectiveSpinnerContainer;
        this.moduleMedicationEditPropertyEndDatePickerContainer = moduleMedicationEditPropertyEndDatePickerContainer;
        this.moduleMedicationEditPropertyExpireOnDatePickerContainer = moduleMedicationEditPropertyExpireOnDatePickerContainer;
        this.moduleMedicationEditPropertyStartDateContainer = moduleMedicationEditPropertyStartDateContainer;
        this.moduleMedicationEditTakePhotosCard = moduleMedicationEditTakePhotosCard;
        this.moduleMedicationEditWhereYouGetItContainer = moduleMedicationEditWhereYouGetItContainer;
        // Last assignment; all 23 final fields are set before the constructor returns, as the
        // language requires of final fields.
        this.moduleMedicationEditWhoPrescribeItContainer = moduleMedicationEditWhoPrescribeItContainer;
    }
}
