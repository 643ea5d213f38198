package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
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
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.SectionedFormView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

import org.json.JSONObject;

/**
 * As SectionInteractionListener, it turns section collapse and expand callbacks into analytics
 * events.
 */
public class ContactController extends BaseConstraintViewController<Contact> implements
                                                                            SectionedFormView.SectionInteractionListener
{
    //region Members
    public final Context mContext;

    @BindView(R.id.module_contact_edit_called_container) public ComponentFormFieldName mCalledComponent;
    @BindView(R.id.module_contact_edit_full_name_container) public ComponentFormFieldName mFullNameComponent;
    @BindView(R.id.module_contact_edit_company_name_container) public ComponentFormFieldName mCompanyNameContainer;
    @BindView(R.id.module_contact_edit_description_container) public ComponentFormFieldSingleLineSentence mDescriptionContainer;
    @BindView(R.id.module_contact_edit_allergies_container) public ComponentFormFieldSingleLineSentence mAllergiesContainer;
    @BindView(R.id.module_contact_edit_conditions_container) public ComponentFormFieldMultilineLineSentence mConditionsContainer;
    @BindView(R.id.module_contact_edit_birth_date_picker_container) public ComponentFormFieldDatePicker mBirthDatePickerContainer;
    @BindView(R.id.module_contact_edit_blood_type_container) public ComponentFormFieldSpinner    mBloodTypeContainer;
    @BindView(R.id.module_contact_edit_gender_container) public ComponentFormFieldSpinner    mGenderContainer;
    @BindView(R.id.module_contact_edit_email_home_container) public ComponentFormFieldEmail      mEmailHomeContainer;
    @BindView(R.id.module_contact_edit_email_work_container) public ComponentFormFieldEmail      mEmailWorkContainer;
    @BindView(R.id.module_contact_edit_phone_home_container) public ComponentFormFieldPhone      mPhoneHomeContainer;
    @BindView(R.id.module_contact_edit_phone_work_container) public ComponentFormFieldPhone      mPhoneWorkContainer;
    @BindView(R.id.module_contact_edit_phone_cell_container) public ComponentFormFieldPhone      mPhoneCellContainer;
    @BindView(R.id.module_contact_edit_fax_caontainer) public ComponentFormFieldPhone      mFaxContainer;
    @BindView(R.id.address_info_address_container) public LinearLayout                 mAddressContainer;
    @BindView(R.id.address_info_address_line_1_container) public ComponentFormFieldAddressLine1 mAddressInfoAddressLine1Container;
    @BindView(R.id.address_info_address_line_2_container) public ComponentFormFieldAddress mAddressInfoAddressLine2Container;
    @BindView(R.id.address_info_city_container) public ComponentFormFieldCity mAddressInfoCityContainer;
    @BindView(R.id.address_info_state_container) public ComponentFormFieldState mAddressInfoStateContainer;
    @BindView(R.id.address_info_zipcode_container) public ComponentFormFieldZipcode mAddressInfoZipcodeContainer;
    @BindView(R.id.module_contact_edit_faith_religion_container) public ComponentFormFieldSingleLineSentence mFaithReligionContainer;
    @BindView(R.id.module_contact_edit_website_container) public ComponentFormFieldUrl        mWebsiteContainer;
    @BindView(R.id.module_contact_edit_remarks_container) public ComponentFormFieldMultilineLineSentence mRemarksContainer;
    @BindView(R.id.module_contact_edit_locked_root) public LinearLayout                 mLockedContainer;
    @BindView(R.id.module_contact_edit_locked_description) public ComponentSpannableTextView   mLockedDescription;
    @BindView(R.id.module_contact_edit_import_bton) public View                         mImportBtn;

    @BindView(R.id.module_contact_edit_email_section) public SectionedFormView mEmailSection;
    @BindView(R.id.module_contact_edit_phone_section) public SectionedFormView mPhoneSection;
    @BindView(R.id.module_contact_edit_more_section) public LinearLayout      mMoreSection;

    @BindView(R.id.address_info_address_secondary_root) public LinearLayout mAddressInfoSecondaryRoot;
    public AddressEditText        mAddressInfoAddressLine1 = mAddressInfoAddressLine1Container.addressEditText;
    @BindView(R.id.more_fields) public TextView     mMoreFieldsBtn;

    @BindView(R.id.module_contact_edit_content) public ScrollView mScrollView;
    @BindView(R.id.module_contact_edit_dummy_bottom) public View       mDummyBottomView;

    /**
     * Each phone field gets its own formatting watcher instance.
     */
    public PhoneNumberFormattingTextWatcher mPhoneHomeTextWatcher;
    public PhoneNumberFormattingTextWatcher mPhoneCellTextWatcher;
    public PhoneNumberFormattingTextWatcher mPhoneWorkTextWatcher;
    public PhoneNumberFormattingTextWatcher mPhoneFaxTextWatcher;

    /**
     * Contact module analytics type
     */
    public String mAnalyticsModuleType;

    /**
     * Starts false and becomes true when the secondary address fields are revealed. Nothing in
     * this class sets it back, so clearing the fields does not hide them again.
     */
    public boolean mAddressInfoExpanded;
    //endregion

    //region Lifecycle
    public ContactController(final View container)
    {
        super(container);

        // The context is kept for string lookups in the address watcher.
        mContext = container.getContext();

        // Turns off hint animations on every form field listed in setHintAnimation while the form
        // is set up.
        setHintAnimation(false);

        // Registers this controller for collapse and expand callbacks from both sections, each
        // tagged with its own analytics field name.
        mEmailSection.setListener(this);
        mEmailSection.setAnalyticsField("Email");
        mPhoneSection.setListener(this);
        mPhoneSection.setAnalyticsField("Phone");

        // PhoneNumberFormattingTextWatcher keeps state while it reformats input as it is typed, so
        // each of the four fields gets a separate instance.
        mPhoneHomeTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneCellTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneWorkTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneFaxTextWatcher  = new PhoneNumberFormattingTextWatcher();
        mPhoneHomeContainer.addTextChangedListener(mPhoneHomeTextWatcher);
        mPhoneCellContainer.addTextChangedListener(mPhoneCellTextWatcher);
        mPhoneWorkContainer.addTextChangedListener(mPhoneWorkTextWatcher);
        mFaxContainer.addTextChangedListener(mPhoneFaxTextWatcher);

        // mAddressTextWatcher is a field initializer, so it is already set here even though it is
        // declared below the constructor.
        mAddressInfoAddressLine1.addTextChangedListener(mAddressTextWatcher);
    }

    public void scrollToAddress()
    {
        // Does nothing if the scroll view is null.
        if (mScrollView != null)
        {
            // Scrolls vertically to the container's top position within its parent, keeping x at
            // 0.
            mScrollView.smoothScrollTo(0, mAddressInfoAddressLine1Container.getTop());
        }
    }
    //endregion

    //region Ui
    public SimpleTextWatcher mAddressTextWatcher = new SimpleTextWatcher()
    {
        @Override
        public void afterTextChanged(final Editable s)
        {
            if (!mAddressInfoExpanded && isOneAddressFieldPresent())
            {
                if (!mAddressInfoExpanded)
                {
                    // Slides in the secondary root using its current height, passing the scroll
                    // view to the shared animator.
                    ViewUtils.EditorAnimator.sInstance
                        .slideAndFadeIn(mAddressInfoSecondaryRoot, mAddressInfoSecondaryRoot.getHeight(), mScrollView);
                    mAddressInfoExpanded = true;
                    mAddressInfoAddressLine1Container.setHint(mContext.getString(R.string.address_info_address_line_1));
                }
            }
        }
    };

    public final boolean isOneAddressFieldPresent()
    {
        // True when any of the five address fields has text, with TextUtils.isEmpty counting null
        // as empty. Example: typing only a zip code gives true.
        return !TextUtils.isEmpty(mAddressInfoAddressLine1Container.getText())
               || !TextUtils.isEmpty(mAddressInfoAddressLine2Container.getText())
               || !TextUtils.isEmpty(mAddressInfoCityContainer.getText())
               || !TextUtils.isEmpty(mAddressInfoStateContainer.getText())
               || !TextUtils.isEmpty(mAddressInfoZipcodeContainer.getText());
    }

    @Override public void onCollapsed(final String fieldAnalytics)
    {
        // Reports the collapse with action "Collapse" under the field name passed in.
        trackSectionInteraction(fieldAnalytics, "Collapse");
    }

    @Override public void onExpanded(final String fieldAnalytics)
    {
        // Same as onCollapsed, with action "Expand".
        trackSectionInteraction(fieldAnalytics, "Expand");
    }

    /**
     * Focusing address line 1 scrolls the address block into view.
     */
    public void onAddressFieldFocused(final View view, final boolean hasFocus)
    {
        // Losing focus does nothing.
        if (hasFocus)
        {
            scrollToAddress();
        }
    }

    /**
     * Reveals the extra fields; the button goes away, so this runs once.
     */
    public void onMoreFieldsClicked()
    {
        mMoreFieldsBtn.setVisibility(View.GONE);
        // Slides in the hidden section using its current height, then records a "More" / "Expand"
        // analytics event.
        ViewUtils.EditorAnimator.sInstance.slideAndFadeIn(mMoreSection, mMoreSection.getHeight(), mScrollView);
        trackSectionInteraction("More", "Expand");
    }

    /**
     * Applies one setting to the name, detail, contact, address and remark fields; the layout
     * containers, section views and locked views are not touched.
     */
    public final void setHintAnimation(final boolean enabled)
    {
        // Field Hint Animations
        mCalledComponent.setHintAnimationEnabled(enabled);
        mFullNameComponent.setHintAnimationEnabled(enabled);
        mCompanyNameContainer.setHintAnimationEnabled(enabled);
        mDescriptionContainer.setHintAnimationEnabled(enabled);
        mBirthDatePickerContainer.setHintAnimationEnabled(enabled);
        mAllergiesContainer.setHintAnimationEnabled(enabled);
        mConditionsContainer.setHintAnimationEnabled(enabled);
        mBloodTypeContainer.setHintAnimationEnabled(enabled);
        mGenderContainer.setHintAnimationEnabled(enabled);
        mEmailHomeContainer.setHintAnimationEnabled(enabled);
        mEmailWorkContainer.setHintAnimationEnabled(enabled);
        mPhoneHomeContainer.setHintAnimationEnabled(enabled);
        mPhoneWorkContainer.setHintAnimationEnabled(enabled);
        mPhoneCellContainer.setHintAnimationEnabled(enabled);
        mFaxContainer.setHintAnimationEnabled(enabled);
        mAddressInfoAddressLine1Container.setHintAnimationEnabled(enabled);
        mAddressInfoAddressLine2Container.setHintAnimationEnabled(enabled);
        mAddressInfoCityContainer.setHintAnimationEnabled(enabled);
        mAddressInfoStateContainer.setHintAnimationEnabled(enabled);
        mAddressInfoZipcodeContainer.setHintAnimationEnabled(enabled);
        mFaithReligionContainer.setHintAnimationEnabled(enabled);
        mWebsiteContainer.setHintAnimationEnabled(enabled);
        mRemarksContainer.setHintAnimationEnabled(enabled);
    }

    public final void trackSectionInteraction(final String field, final String action)
    {
        // Builds a fresh properties object with Action and Field, then sends a "Feature used"
        // module event. mAnalyticsModuleType is not assigned in this class, so it passes null
        // until something assigns it.
        final JSONObject properties = new JSONObject();
        Analytics.getInstance().put(properties, "Action", action);
        Analytics.getInstance().put(properties, "Field", field);
        Analytics.getInstance().trackModuleEvent("Feature used", mAnalyticsModuleType, properties);
    }
    //endregion

}
