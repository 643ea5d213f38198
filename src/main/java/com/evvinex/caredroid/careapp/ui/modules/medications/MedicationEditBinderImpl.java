/*
 * Binds the medication edit layout: the constructor collects 33 views into an array, hands most of
 * them to the MedicationEditBinder superclass, and calls invalidateAll, which sets the single
 * dirty bit and schedules a rebind. executeBindings then clears that bit and, for a fixed list of
 * views, registers visibility constraints with the MedicationEditFragmentConstraintBinder
 * singleton under the keys "locked_by_pharmacy" and "short_editor". No variables or observable
 * fields feed the binding, so each pass records the same constraints. mDirtyFlags is the state
 * shared by invalidateAll, hasPendingBindings and executeBindings, and each of them reads or
 * writes it inside synchronized(this).
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.walmart.caredroid.R;

public class MedicationEditBinderImpl extends MedicationEditBinder {

    /**
     * Null, so mapBindings has no included layouts to resolve while filling the bindings array.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for views located by id; slots 24 to 32 come
     * from here, while slots 0 to 23 belong to views that carry binding tags in the layout and
     * have those tags cleared in the constructor.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // For example, the scroll root lands in slot 24, which the constructor casts to ScrollView
        // and passes to the superclass in its scroll-root position.
        sViewsWithIds.put(R.id.module_medication_edit_scroll_root, 24);
        sViewsWithIds.put(R.id.module_medication_edit_locked_header_contact_pharmacist, 25);
        sViewsWithIds.put(R.id.module_medication_edit_take_photos_pict, 26);
        sViewsWithIds.put(R.id.module_medication_edit_take_photos_label, 27);
        sViewsWithIds.put(R.id.module_medication_edit_name_container, 28);
        sViewsWithIds.put(R.id.module_medication_edit_dosage_container, 29);
        sViewsWithIds.put(R.id.module_medication_edit_infos_card, 30);
        sViewsWithIds.put(R.id.module_medication_edit_what_is_for_container, 31);
        sViewsWithIds.put(R.id.module_medication_edit_prescription_number_container, 32);
    }
    /**
     * Root LinearLayout taken from slot 0; it is not passed to the superclass, so this class keeps
     * its own reference to it.
     */
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings walks root and fills a 33-slot array, indices 0 to 32, using sIncludes and
     * sViewsWithIds, and the private constructor then unpacks that array.
     */
    public MedicationEditBinderImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private MedicationEditBinderImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, which matches onFieldChange ignoring
        // every field. The casts that follow are positional, so their order must match the
        // MedicationEditBinder constructor's parameters, and a view whose class differs from its
        // cast fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence) bindings[29]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[30]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence) bindings[5]
            , (com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView) bindings[25]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[23]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete) bindings[28]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone) bindings[8]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[16]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[17]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps) bindings[32]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber) bindings[18]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[20]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[21]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[22]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber) bindings[19]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence) bindings[10]
            , (android.widget.CheckBox) bindings[11]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner) bindings[9]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[15]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[13]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker) bindings[14]
            , (android.widget.ScrollView) bindings[24]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[27]
            , (android.widget.ImageView) bindings[26]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence) bindings[31]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete) bindings[7]
            , (com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Slots 0 to 23 are found through their binding tags, and those tags are reset to null
        // once mapping is done; the id-mapped views in slots 24 to 32 are not touched.
        this.mboundView0.setTag(null);
        this.moduleMedicationEditGeneralCard.setTag(null);
        this.moduleMedicationEditInstructionContainer.setTag(null);
        this.moduleMedicationEditLockedHeaderDescription.setTag(null);
        this.moduleMedicationEditLockedRoot.setTag(null);
        this.moduleMedicationEditManagedByCz.setTag(null);
        this.moduleMedicationEditPhoneEditContainer.setTag(null);
        this.moduleMedicationEditPrescriptionCard.setTag(null);
        this.moduleMedicationEditPrescriptionCard2.setTag(null);
        this.moduleMedicationEditPrescriptionDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionQuantityContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRefillsLeftContainer.setTag(null);
        this.moduleMedicationEditPrescriptionRemarksEditContainer.setTag(null);
        this.moduleMedicationEditPropertyActiveCheck.setTag(null);
        this.moduleMedicationEditPropertyEffectiveSpinnerContainer.setTag(null);
        this.moduleMedicationEditPropertyEndDatePickerContainer.setTag(null);
        this.moduleMedicationEditPropertyExpireOnDatePickerContainer.setTag(null);
        this.moduleMedicationEditPropertyStartDateContainer.setTag(null);
        this.moduleMedicationEditTakePhotosCard.setTag(null);
        this.moduleMedicationEditWhereYouGetItContainer.setTag(null);
        this.moduleMedicationEditWhoPrescribeItContainer.setTag(null);
        // setRootTag stores this binding on the root view so it can be looked up from the view;
        // invalidateAll then queues the first executeBindings pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used, and executeBindings checks no other bit, so setting it
                // marks the whole layout stale.
                mDirtyFlags = 0x1L;
        }
        // Schedules an executeBindings pass instead of running it at once; until that pass clears
        // the flags, hasPendingBindings reports true.
        requestRebind();
    }

    /**
     * Returning false tells the caller that the variable id was not handled.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so none is ever set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (local field count 0).
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared in one locked step. If invalidateAll arrives while
        // bindings run, it sets the bit again and triggers another pass, so that request is not
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Set by the first pass after construction and by each later invalidateAll; with no
        // variables, nothing else sets this bit.
        if ((dirtyFlags & 0x1L) != 0) {

                // These calls only register constraints in the shared binder; none of them changes
                // a view's visibility itself. Each boolean is stored as its string form, "true" or
                // "false", under the named key.
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditGeneralCard, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditInstructionContainer, false);
                // The locked header description, the locked root and
                // moduleMedicationEditManagedByCz are the only views registered with true; every
                // other call in this block passes false.
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditLockedHeaderDescription, true);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditLockedRoot, true);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditManagedByCz, true);
                // Some views get both keys, the phone container first among them. addConstraint
                // merges the second key into the entry it already holds for that view when indexOf
                // finds one, so both values can sit in one constraint map.
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPhoneEditContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPhoneEditContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionCard, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPrescriptionCard, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionCard2, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPrescriptionCard2, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionDatePickerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionQuantityContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillExpiresOnDatePickerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillOrderedOnDatePickerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillWhenLastFilledDatePickerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRefillsLeftContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPrescriptionRemarksEditContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyActiveCheck, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyActiveCheck, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyEffectiveSpinnerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditPropertyEffectiveSpinnerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyEndDatePickerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyExpireOnDatePickerContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditPropertyStartDateContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditTakePhotosCard, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditWhereYouGetItContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditWhereYouGetItContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForShortEditor(this.moduleMedicationEditWhoPrescribeItContainer, false);
                com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragmentConstraintBinder.setVisibilityForPharmacyMedication(this.moduleMedicationEditWhoPrescribeItContainer, false);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
