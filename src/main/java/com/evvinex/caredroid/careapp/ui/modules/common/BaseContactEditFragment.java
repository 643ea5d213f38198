package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

/**
 * Edit fragment for {@link Contact}.
 */
public abstract class BaseContactEditFragment extends BaseEditFragment<Contact> {

    public static final String TAG = BaseContactEditFragment.class.getSimpleName();

    /**
     * Target tag given to the contact picker that the import button opens, so a picked contact can
     * be recognized as this screen's import.
     */
    public static final String TAG_CONTACT = Authorities.createTokenConst(TAG, "import.contact");

    /**
     * Holds every form view. It is null until onCreateView runs, which is why the event handler
     * and onDestroyView check it first.
     */
    public ContactController mController;

    @Override
    public Contact getEmptyDraft() {
        return Contact.create();
    }

    @Override
    public boolean isDraftValid() {
        // At least one of the name fields must be filled in
        final boolean isNotEmpty = mController.mCalledComponent.ensureNotEmpty()
                || mController.mFullNameComponent.ensureNotEmpty()
                || mController.mCompanyNameContainer.ensureNotEmpty();
        // Only when all three name fields are empty is the user alerted, and the draft is then
        // rejected.
        if (!isNotEmpty) {
            CareDroidToast.makeText(getActivity(), R.string.module_contact_edit_write_something, CareDroidToast.Style.ALERT).show();
        }
        return isNotEmpty;
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onAddressDetailsRetrieved(PlaceDetailsEvent event) {
        // An event can be posted while no controller exists, and it can answer a request other
        // than the one now pending. Comparing tokens applies only the result for this address
        // field's current request and ignores any other.
        if (event.mResult != null && mController != null && mController.mAddressInfoAddressLine1.getPlacesRequestToken() == event.mToken) {
            final InfoSuggestion result = event.mResult.getResult();
            if (result != null) {
                final AddressComponentList addressComponents = result.getAddressComponents();
                // Closes the suggestion list and moves focus to the second address line, then
                // writes the chosen place's street line, city, abbreviated state and postal code
                // into the form.
                mController.mAddressInfoAddressLine1.dismissDropDown();
                mController.mAddressInfoAddressLine1.clearFocus();
                ViewUtils.focusOnView(mController.mAddressInfoAddressLine2Container);
                mController.mAddressInfoAddressLine1.setText(addressComponents.getAddressLine1());
                mController.mAddressInfoCityContainer.setText(addressComponents.getCity());
                mController.mAddressInfoStateContainer.setText_2(addressComponents.getStateAbbreviated());
                mController.mAddressInfoZipcodeContainer.setText(addressComponents.getPostalCode());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_contact_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Built right after the base class inflates the view, so the draft hooks below can assume
        // the controller is present whenever a view exists.
        mController = new ContactController(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mController != null) {
            mController.mPhoneHomeContainer.removeTextChangedListener(mController.mPhoneHomeTextWatcher);
            mController.mPhoneCellContainer.removeTextChangedListener(mController.mPhoneCellTextWatcher);
            mController.mPhoneWorkContainer.removeTextChangedListener(mController.mPhoneWorkTextWatcher);
            mController.mFaxContainer.removeTextChangedListener(mController.mPhoneFaxTextWatcher);
            mController.mAddressInfoAddressLine1.removeTextChangedListener(mController.mAddressTextWatcher);
            final Unbinder unbinder = mController.mUnbinder;
            if (unbinder != null) {
                unbinder.unbind();
            }
        }
    }

    @Override
    public void onDraftLoaded() {
        // The import button appears only while creating a new contact, never when editing an
        // existing one.
        if (mIsNewEntity) {
            mController.mImportBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareDraftForCommit() {
        // One timestamp serves both fields, so on the first commit createdAt and updatedAt are
        // identical; later commits change only updatedAt.
        final String timeNow = ViewGroupUtilsApi14.getTimeNowUTCStr();
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(timeNow);
        }
        mDraft.setUpdatedAt(timeNow);
        mDraft.setIsSynthetic(false);
    }

    @Override
    public void prepareDraftFromFields() {
        // Does nothing when the view is unavailable or no draft is loaded, leaving the draft as it
        // was.
        if (!ensureView() || mDraft == null) {
            return;
        }
        final Contact contact = mDraft;
        final String calledBy = mController.mCalledComponent.getTrimmedText();
        // The best name follows the "called" name whenever it is changed
        if (!TextUtils.isEmpty(calledBy) && !TextUtils.equals(contact.getCalledBy(), calledBy)) {
            contact.setBestName(calledBy);
        }
        // Written only after the comparison above, which needs the draft's old called name;
        // setting it first would make the names always equal.
        contact.setCalledBy(mController.mCalledComponent.getTrimmedText());
        contact.setFullName(mController.mFullNameComponent.getTrimmedText());
        contact.setCompanyName(mController.mCompanyNameContainer.getTrimmedText());
        contact.setDescription(mController.mDescriptionContainer.getTrimmedText());
        // Phone, email, website and remark fields are stored trimmed, but the address fields below
        // are read with getText and keep any surrounding whitespace.
        contact.setPhoneNumberCell(mController.mPhoneCellContainer.getTrimmedText());
        contact.setPhoneNumberHome(mController.mPhoneHomeContainer.getTrimmedText());
        contact.setPhoneNumberWork(mController.mPhoneWorkContainer.getTrimmedText());
        contact.setPhoneNumberFax(mController.mFaxContainer.getTrimmedText());
        contact.setEmailAddressHome(mController.mEmailHomeContainer.getTrimmedText());
        contact.setEmailAddressWork(mController.mEmailWorkContainer.getTrimmedText());
        contact.setStreetAddress1(mController.mAddressInfoAddressLine1Container.getText());
        contact.setStreetAddress2(mController.mAddressInfoAddressLine2Container.getText());
        contact.setCity(mController.mAddressInfoCityContainer.getText());
        contact.setState(mController.mAddressInfoStateContainer.getText());
        contact.setPostalCode(mController.mAddressInfoZipcodeContainer.getText());
        contact.setWebsite(mController.mWebsiteContainer.getTrimmedText());
        contact.setRemarks(mController.mRemarksContainer.getTrimmedText());
        ViewGroupUtilsApi14.invalidate(contact.getPersonLocalId());
    }

    @Override
    public void restoreFieldsFromDraft() {
        // Skipped entirely when no view is available, so the form simply stays as it was.
        if (ensureView()) {
            final ContactController controller = mController;
            final Contact draft = mDraft;
            // Avoid triggering address suggestions while restoring the fields
            controller.mAddressInfoAddressLine1.removeTextChangedListener(controller.mAddressTextWatcher);
            controller.mCalledComponent.setText(draft.getCalledBy());
            controller.mFullNameComponent.setText(draft.getFullName());
            controller.mCompanyNameContainer.setText(draft.getCompanyName());
            controller.mDescriptionContainer.setText(draft.getDescription());
            controller.mPhoneCellContainer.setText(draft.getPhoneNumberCell());
            controller.mPhoneHomeContainer.setText(draft.getPhoneNumberHome());
            controller.mPhoneWorkContainer.setText(draft.getPhoneNumberWork());
            controller.mFaxContainer.setText(draft.getPhoneNumberFax());
            controller.mEmailHomeContainer.setText(draft.getEmailAddressHome());
            controller.mEmailWorkContainer.setText(draft.getEmailAddressWork());
            controller.mAddressInfoAddressLine1.setText(draft.getStreetAddress1());
            controller.mAddressInfoAddressLine2Container.setText(draft.getStreetAddress2());
            controller.mAddressInfoCityContainer.setText(draft.getCity());
            controller.mAddressInfoStateContainer.setText_2(draft.getState());
            controller.mAddressInfoZipcodeContainer.setText(draft.getPostalCode());
            controller.mWebsiteContainer.setText(draft.getWebsite());
            controller.mRemarksContainer.setText(draft.getRemarks());
            controller.mCalledComponent.setHint(controller.mContext.getString(R.string.module_contact_edit_called));
            controller.mFullNameComponent.setHint(controller.mContext.getString(R.string.module_contact_edit_full_name));
            controller.mCompanyNameContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_company_name));
            controller.mDescriptionContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_description));
            controller.mBirthDatePickerContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_birth_date));
            controller.mAllergiesContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_allergies));
            controller.mConditionsContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_conditions));
            controller.mBloodTypeContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_blood_type));
            controller.mGenderContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_gender));
            controller.mEmailHomeContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_email_home));
            controller.mEmailWorkContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_email_work));
            controller.mPhoneHomeContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_phone_home));
            controller.mPhoneWorkContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_phone_work));
            controller.mPhoneCellContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_phone_cell));
            controller.mFaxContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_phone_fax));
            controller.mAddressInfoAddressLine1Container.setHint(controller.mContext.getString(R.string.address_info_address_hint));
            controller.mAddressInfoAddressLine2Container.setHint(controller.mContext.getString(R.string.address_info_address_line_2));
            controller.mAddressInfoCityContainer.setHint(controller.mContext.getString(R.string.address_info_city));
            controller.mAddressInfoStateContainer.setHint(controller.mContext.getString(R.string.address_info_state));
            controller.mAddressInfoZipcodeContainer.setHint(controller.mContext.getString(R.string.address_info_zipcode));
            controller.mFaithReligionContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_faith));
            controller.mWebsiteContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_website));
            controller.mRemarksContainer.setHint(controller.mContext.getString(R.string.module_contact_edit_remarks));
            controller.setHintAnimation(true);
            ViewUtils.toggleVisibility(controller.isOneAddressFieldPresent(), controller.mAddressInfoSecondaryRoot);
            controller.mAddressInfoExpanded = controller.isOneAddressFieldPresent();
            controller.mAddressInfoAddressLine1Container.setHint(controller.isOneAddressFieldPresent()
                    ? controller.mContext.getString(R.string.address_info_address_line_1)
                    : controller.mContext.getString(R.string.address_info_address_hint));
            controller.mAddressInfoAddressLine1.addTextChangedListener(controller.mAddressTextWatcher);
            // The form becomes visible only once it holds the draft's values and hints.
            controller.mScrollView.setVisibility(View.VISIBLE);
            // A draft with no id has not been saved yet, so the full-name field gets focus and the
            // keyboard is opened for typing.
            if (TextUtils.isEmpty(draft.getId())) {
                ViewGroupUtilsApi14.showKeyboardAndFocus(controller.mContext, controller.mFullNameComponent);
            }
        }
    }

}
