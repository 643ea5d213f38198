/*
 * Connects MedicationEditFragment to its inflated layout. The constructor looks up each view by id
 * in source, casts it to the fragment field's type and assigns it. It also attaches a debounced
 * click listener to the take-photos card, which calls the fragment's onTakePhotosCardClicked.
 * unbind reverses this by nulling the fragment's view fields and detaching that listener. The
 * constructor is marked for the UI thread, and unbind works once per binding; a second call
 * throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.walmart.caredroid.R;

public class MedicationEditFragment_ViewBinding implements Unbinder {

    /**
     * The fragment being bound; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    public MedicationEditFragment target;

    /**
     * Holds the take-photos card so that unbind can remove its listener after the fragment's own
     * field has been cleared.
     */
    public View view7f0a0589;

    @UiThread
    public MedicationEditFragment_ViewBinding(MedicationEditFragment target, View source) {
        this.target = target;

        // Each findRequiredView call throws IllegalStateException, quoting its description string,
        // when source has no view with that id. findRequiredViewAsType also fails when the view is
        // not of the given class.
        target.mScrollRootView = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_scroll_root, "field 'mScrollRootView'", ScrollView.class);
        Utils.findRequiredView(source, R.id.module_medication_edit_general_card, "field 'mGeneralCardView'");
        Utils.findRequiredView(source, R.id.module_medication_edit_infos_card, "field 'mInfoCardView'");
        Utils.findRequiredView(source, R.id.module_medication_edit_prescription_card, "field 'mPrescriptionCardView'");
        Utils.findRequiredView(source, R.id.module_medication_edit_prescription_card_2, "field 'mPrescriptionCard2View'");
        target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_name_container, "field 'mNameEdit'", ComponentFormFieldAutocomplete.class);
        target.mDosageEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_dosage_container, "field 'mDosageEdit'", ComponentFormFieldSingleLineSentence.class);
        target.mInstructionEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_instruction_container, "field 'mInstructionEdit'", ComponentFormFieldMultilineLineSentence.class);
        target.mWhatIsForEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_what_is_for_container, "field 'mWhatIsForEdit'", ComponentFormFieldMultilineLineSentence.class);
        target.mWhoPrescribeEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_who_prescribe_it_container, "field 'mWhoPrescribeEdit'", ComponentFormFieldAutocomplete.class);
        target.mWhereYouGetEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_where_you_get_it_container, "field 'mWhereYouGetEdit'", ComponentFormFieldAutocomplete.class);
        target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_phone_edit_container, "field 'mPhoneEdit'", ComponentFormFieldPhone.class);
        target.mExpireOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_expire_on_date_picker_container, "field 'mExpireOnPicker'", ComponentFormFieldDatePicker.class);
        target.mStartOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_start_date_container, "field 'mStartOnPicker'", ComponentFormFieldDatePicker.class);
        target.mEndOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_end_date_picker_container, "field 'mEndOnPicker'", ComponentFormFieldDatePicker.class);
        target.mActiveCheck = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_active_check, "field 'mActiveCheck'", CheckBox.class);
        target.mNumberEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_number_container, "field 'mNumberEdit'", ComponentFormFieldAllCaps.class);
        target.mPrescribedOnDatePicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_date_picker_container, "field 'mPrescribedOnDatePicker'", ComponentFormFieldDatePicker.class);
        target.mQuantityEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_quantity_container, "field 'mQuantityEdit'", ComponentFormFieldNumber.class);
        target.mRefillLeftEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refills_left_container, "field 'mRefillLeftEdit'", ComponentFormFieldNumber.class);
        target.mRefillExpireOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_expires_on_date_picker_container, "field 'mRefillExpireOnPicker'", ComponentFormFieldDatePicker.class);
        target.mRefillOrderedOnPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_ordered_on_date_picker_container, "field 'mRefillOrderedOnPicker'", ComponentFormFieldDatePicker.class);
        target.mWhenLastFilledPicker = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_refill_when_last_filled_date_picker_container, "field 'mWhenLastFilledPicker'", ComponentFormFieldDatePicker.class);
        target.mRemarksEdit = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_prescription_remarks_edit_container, "field 'mRemarksEdit'", ComponentFormFieldMultilineLineSentence.class);
        target.mEffectiveSpinner = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_property_effective_spinner_container, "field 'mEffectiveSpinner'", ComponentFormFieldSpinner.class);

        // The description names both the field and the click handler, so a missing card is
        // reported against both.
        View takePhotosBonRoot = Utils.findRequiredView(source, R.id.module_medication_edit_take_photos_card, "field 'mTakePhotosBtonRoot' and method 'onTakePhotosCardClicked'");
        target.mTakePhotosBtonRoot = takePhotosBonRoot;
        view7f0a0589 = takePhotosBonRoot;
        // DebouncingOnClickListener drops clicks that follow one another too quickly, so a fast
        // double tap reaches onTakePhotosCardClicked only once.
        takePhotosBonRoot.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // target here is the constructor parameter captured by the listener, not the
                // field. It still points at the fragment after unbind nulls this.target, which is
                // why unbind removes the listener.
                target.onTakePhotosCardClicked();
            }
        });

        target.mTakePhotosBton = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_take_photos_pict, "field 'mTakePhotosBton'", ImageView.class);
        target.mLockedHeaderDescription = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_header_description, "field 'mLockedHeaderDescription'", TextView.class);
        target.mLockedHeaderContactPharmacist = Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_header_contact_pharmacist, "field 'mLockedHeaderContactPharmacist'", ComponentSpannableTextView.class);
        Utils.findRequiredViewAsType(source, R.id.module_medication_edit_locked_root, "field 'mLockedRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MedicationEditFragment target = this.target;
        // Rejects a second unbind, which would otherwise run the steps below with a null target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the binding stops holding the fragment; the remaining steps use the
        // local copy.
        this.target = null;

        // Nulling each view field means the fragment's fields no longer reach its views once they
        // are torn down.
        target.mScrollRootView = null;
        target.mNameEdit = null;
        target.mDosageEdit = null;
        target.mInstructionEdit = null;
        target.mWhatIsForEdit = null;
        target.mWhoPrescribeEdit = null;
        target.mWhereYouGetEdit = null;
        target.mPhoneEdit = null;
        target.mExpireOnPicker = null;
        target.mStartOnPicker = null;
        target.mEndOnPicker = null;
        target.mActiveCheck = null;
        target.mNumberEdit = null;
        target.mPrescribedOnDatePicker = null;
        target.mQuantityEdit = null;
        target.mRefillLeftEdit = null;
        target.mRefillExpireOnPicker = null;
        target.mRefillOrderedOnPicker = null;
        target.mWhenLastFilledPicker = null;
        target.mRemarksEdit = null;
        target.mEffectiveSpinner = null;
        target.mTakePhotosBtonRoot = null;
        target.mTakePhotosBton = null;
        target.mLockedHeaderDescription = null;
        target.mLockedHeaderContactPharmacist = null;

        // Detaching the listener releases the fragment it captured. mTakePhotosBtonRoot was nulled
        // above, so this stored reference is the only way left to reach the card.
        view7f0a0589.setOnClickListener(null);
        view7f0a0589 = null;
    }
}
