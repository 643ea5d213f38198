/*
 * Connects a ContactController to the views of its contact edit layout. The constructor looks up
 * each view by resource id under source, casts it to the field's type and stores it on the target.
 * It also attaches a focus listener to the first address line and a click listener to the
 * more-fields button, and both forward to the controller. unbind later nulls those same fields and
 * removes both listeners. It must follow the constructor and may run only once, since a second
 * call finds target cleared and throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.ComponentFormFieldAddressLine1;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAddress;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldCity;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldEmail;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldName;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldState;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldUrl;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldZipcode;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SectionedFormView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.walmart.caredroid.R;

/**
 * Implements Butter Knife's Unbinder so the owner can hold this object and release every binding
 * through one unbind call.
 */
public class ContactController_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null, and a null here makes any later unbind
   * throw.
   */
  public ContactController target;

  /**
   * Kept only so unbind can detach the focus listener; the field on the controller holds the same
   * view as its cast type.
   */
  public View mAddressLine1View;

  /**
   * Kept for the same reason as mAddressLine1View, so unbind can remove the click listener.
   */
  public View mMoreFieldsView;

  /**
   * source must contain every id below. A missing view, or one of the wrong class, throws
   * IllegalStateException at that lookup, leaving the fields before it set and the ones after it
   * unset.
   */
  public ContactController_ViewBinding(final ContactController target, View source) {
    this.target = target;

    // Reused for the two views that need both a typed field and a listener.
    View view;
    // The quoted description is used only in the error message when a lookup fails; it has no
    // effect on binding.
    target.mCalledComponent = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_called_container, "field 'mCalledComponent'", ComponentFormFieldName.class);
    target.mFullNameComponent = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_full_name_container, "field 'mFullNameComponent'", ComponentFormFieldName.class);
    target.mCompanyNameContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_company_name_container, "field 'mCompanyNameContainer'", ComponentFormFieldName.class);
    target.mDescriptionContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_description_container, "field 'mDescriptionContainer'", ComponentFormFieldSingleLineSentence.class);
    target.mBirthDatePickerContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_birth_date_picker_container, "field 'mBirthDatePickerContainer'", ComponentFormFieldDatePicker.class);
    target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_allergies_container, "field 'mAllergiesContainer'", ComponentFormFieldSingleLineSentence.class);
    target.mConditionsContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_conditions_container, "field 'mConditionsContainer'", ComponentFormFieldMultilineLineSentence.class);
    target.mBloodTypeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_blood_type_container, "field 'mBloodTypeContainer'", ComponentFormFieldSpinner.class);
    target.mGenderContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_gender_container, "field 'mGenderContainer'", ComponentFormFieldSpinner.class);
    target.mEmailHomeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_home_container, "field 'mEmailHomeContainer'", ComponentFormFieldEmail.class);
    target.mEmailWorkContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_work_container, "field 'mEmailWorkContainer'", ComponentFormFieldEmail.class);
    target.mPhoneHomeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_home_container, "field 'mPhoneHomeContainer'", ComponentFormFieldPhone.class);
    target.mPhoneWorkContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_work_container, "field 'mPhoneWorkContainer'", ComponentFormFieldPhone.class);
    target.mPhoneCellContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_cell_container, "field 'mPhoneCellContainer'", ComponentFormFieldPhone.class);
    target.mFaxContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_fax_caontainer, "field 'mFaxContainer'", ComponentFormFieldPhone.class);
    target.mFaithReligionContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_faith_religion_container, "field 'mFaithReligionContainer'", ComponentFormFieldSingleLineSentence.class);
    target.mWebsiteContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_website_container, "field 'mWebsiteContainer'", ComponentFormFieldUrl.class);
    target.mRemarksContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_remarks_container, "field 'mRemarksContainer'", ComponentFormFieldMultilineLineSentence.class);
    // Only checked for presence; the view is not kept on the target
    Utils.findRequiredViewAsType(source, R.id.module_contact_edit_beloveds_root, "field 'mBelovedsRoot'", LinearLayout.class);
    // Bound as a plain View with no cast, so any view class under this id is accepted.
    target.mImportBtn = Utils.findRequiredView(source, R.id.module_contact_edit_import_bton, "field 'mImportBtn'");
    target.mAddressContainer = Utils.findRequiredViewAsType(source, R.id.address_info_address_container, "field 'mAddressContainer'", LinearLayout.class);
    // Looked up once as a raw View, then cast separately, so the same instance serves both the
    // typed field and the listener registration.
    view = Utils.findRequiredView(source, R.id.address_info_address_line_1_container, "field 'mAddressInfoAddressLine1Container' and method 'onAddressFieldFocused'");
    target.mAddressInfoAddressLine1Container = Utils.castView(view, R.id.address_info_address_line_1_container, "field 'mAddressInfoAddressLine1Container'", ComponentFormFieldAddressLine1.class);
    mAddressLine1View = view;
    // Fires on both gaining and losing focus; the controller gets hasFocus to tell the two apart.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Captures the final target parameter, so this listener keeps the controller reachable
        // from the view until unbind removes it.
        target.onAddressFieldFocused(v, hasFocus);
      }
    });
    target.mAddressInfoAddressLine2Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_2_container, "field 'mAddressInfoAddressLine2Container'", ComponentFormFieldAddress.class);
    target.mAddressInfoCityContainer = Utils.findRequiredViewAsType(source, R.id.address_info_city_container, "field 'mAddressInfoCityContainer'", ComponentFormFieldCity.class);
    target.mAddressInfoStateContainer = Utils.findRequiredViewAsType(source, R.id.address_info_state_container, "field 'mAddressInfoStateContainer'", ComponentFormFieldState.class);
    target.mAddressInfoZipcodeContainer = Utils.findRequiredViewAsType(source, R.id.address_info_zipcode_container, "field 'mAddressInfoZipcodeContainer'", ComponentFormFieldZipcode.class);
    target.mAddressInfoSecondaryRoot = Utils.findRequiredViewAsType(source, R.id.address_info_address_secondary_root, "field 'mAddressInfoSecondaryRoot'", LinearLayout.class);
    // Only checked for presence; the view is not kept on the target
    Utils.findRequiredViewAsType(source, R.id.view_beloveds_selector, "field 'mBelovedsSelector'", SpinnerPatch.class);
    target.mLockedContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_locked_root, "field 'mLockedContainer'", LinearLayout.class);
    target.mLockedDescription = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_locked_description, "field 'mLockedDescription'", ComponentSpannableTextView.class);
    target.mEmailSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_section, "field 'mEmailSection'", SectionedFormView.class);
    target.mPhoneSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_section, "field 'mPhoneSection'", SectionedFormView.class);
    view = Utils.findRequiredView(source, R.id.more_fields, "field 'mMoreFieldsBtn' and method 'onMoreFieldsClicked'");
    target.mMoreFieldsBtn = Utils.castView(view, R.id.more_fields, "field 'mMoreFieldsBtn'", TextView.class);
    mMoreFieldsView = view;
    // Butter Knife's debouncing listener ignores repeated clicks that arrive in quick succession,
    // so a double tap calls onMoreFieldsClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreFieldsClicked();
      }
    });
    target.mMoreSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_more_section, "field 'mMoreSection'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_content, "field 'mScrollView'", ScrollView.class);
    // Another untyped lookup; only its presence under source is required.
    target.mDummyBottomView = Utils.findRequiredView(source, R.id.module_contact_edit_dummy_bottom, "field 'mDummyBottomView'");
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared so the rest of the method can still reach the
    // controller.
    ContactController target = this.target;
    // Without this guard a second call would go on to call setOnFocusChangeListener on
    // mAddressLine1View after it was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same fields the constructor assigned, so the controller stops holding views once
    // its layout is gone. The two presence-only lookups have nothing to clear.
    target.mCalledComponent = null;
    target.mFullNameComponent = null;
    target.mCompanyNameContainer = null;
    target.mDescriptionContainer = null;
    target.mBirthDatePickerContainer = null;
    target.mAllergiesContainer = null;
    target.mConditionsContainer = null;
    target.mBloodTypeContainer = null;
    target.mGenderContainer = null;
    target.mEmailHomeContainer = null;
    target.mEmailWorkContainer = null;
    target.mPhoneHomeContainer = null;
    target.mPhoneWorkContainer = null;
    target.mPhoneCellContainer = null;
    target.mFaxContainer = null;
    target.mFaithReligionContainer = null;
    target.mWebsiteContainer = null;
    target.mRemarksContainer = null;
    target.mImportBtn = null;
    target.mAddressContainer = null;
    target.mAddressInfoAddressLine1Container = null;
    target.mAddressInfoAddressLine2Container = null;
    target.mAddressInfoCityContainer = null;
    target.mAddressInfoStateContainer = null;
    target.mAddressInfoZipcodeContainer = null;
    target.mAddressInfoSecondaryRoot = null;
    target.mLockedContainer = null;
    target.mLockedDescription = null;
    target.mEmailSection = null;
    target.mPhoneSection = null;
    target.mMoreFieldsBtn = null;
    target.mMoreSection = null;
    target.mScrollView = null;
    target.mDummyBottomView = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the controller either.
    mAddressLine1View.setOnFocusChangeListener(null);
    mAddressLine1View = null;

    mMoreFieldsView.setOnClickListener(null);
    mMoreFieldsView = null;
  }
}
