/*
 * Base fragment for a contact profile screen: it finds the profile views, fills them from a
 * Contact, and lets the user replace the contact's avatar with a picked image. Tapping the avatar
 * area sends a cropped image pick request through the module callback. The picker result event
 * keeps the cropped file path and starts a restore of the contact by id. The restore event applies
 * the new avatar, redraws it and starts a store, and the store event calls the subclass hook
 * onContactAvatarChanged. Subclasses supply the loader and saver ids that tie these events to this
 * screen, and the contact id and picture path are kept across recreation in a Bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.io.File;

/**
 * initView must run before updateContactInfos or onRestoreEvent, since both write to views that
 * initView looks up.
 */
public abstract class BaseProfileFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = BaseProfileFragment.class.getSimpleName();

    /**
     * Bundle keys built from the class's simple name; onSaveInstanceState writes both values and
     * onCreateView reads them back.
     */
    public static final String KEY_CURRENT_CONTACT_ID = Authorities.createKeyConst(TAG, "currentContactId");
    public static final String KEY_PICTURE_URL = Authorities.createKeyConst(TAG, "pictureUrl");

    // MODULE - CALLBACK

    public ModuleCallback mCallback;

    // UI

    public View mAvatarRoot;
    public AvatarCircleView mAvatarView;
    public ImageView mAvatarCamera;

    public TextView mNameTxt;
    public TextView mFullNameTxt;
    public TextView mCompanyTxt;

    public View mDescriptionSection;
    public TextView mDescriptionTxt;
    public View mEmailHomeSection;
    public TextView mEmailHomeTxt;
    public View mEmailWorkSection;
    public TextView mEmailWorkTxt;

    public View mPhoneCellSection;
    public TextView mPhoneCellTxt;
    public View mPhomeHomeSection;
    public TextView mPhoneHomeTxt;
    public View mPhomeWorkSection;
    public TextView mPhoneWorkTxt;
    public View mPhoneFaxSection;
    public TextView mPhoneFaxTxt;
    public View mAddressSection;
    public TextView mAddressTxt;

    public View mWebsiteSection;
    public TextView mWebsiteTxt;

    public View mDossierSection;

    public View mRemarksSection;
    public TextView mRemarksTxt;

    // VARIABLES

    public long mCurrentContactId;

    /** The reference of the picture that should be applied to the current profile **/
    public String mPictureUrl;

    // CONSTRUCTOR

    public BaseProfileFragment() {
        super();

        // Starts with ModuleCallback.Fallback.INSTANCE so mCallback is set before a host or
        // subclass assigns its own, and onClick can call it right away.
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    // HANDLER - CONTACT

    public abstract void onContactAvatarChanged();

    // UI

    public void initView(View root) {
        LinearLayout rootLinear = (LinearLayout) root.findViewById(R.id.module_contact_viewer_root);
        ScrollView rootScroll = (ScrollView) root.findViewById(R.id.module_contact_viewer_content);
        View rootEmpty = root.findViewById(R.id.module_contact_viewer_bottom_padding);
        View contactContent = root.findViewById(R.id.module_contact_viewer_content_root);
        View contactFields = root.findViewById(R.id.module_contact_viewer_contact_root);

        mDossierSection = root.findViewById(R.id.module_contact_viewer_dossier_root);

        mAvatarRoot = root.findViewById(R.id.module_contact_viewer_avatar_root);
        mAvatarView = (AvatarCircleView) root.findViewById(R.id.module_contact_viewer_avatar);
        mAvatarCamera = (ImageView) root.findViewById(R.id.module_contact_viewer_avatar_camera);

        mNameTxt = (TextView) root.findViewById(R.id.module_contact_viewer_name);
        mFullNameTxt = (TextView) root.findViewById(R.id.module_contact_viewer_full_name);
        mCompanyTxt = (TextView) root.findViewById(R.id.module_contact_viewer_company);

        mDescriptionSection = root.findViewById(R.id.module_contact_viewer_contact_description_section);
        mDescriptionTxt = (TextView) root.findViewById(R.id.module_contact_viewer_contact_description_value);

        mEmailHomeSection = root.findViewById(R.id.module_contact_viewer_email_home_section);
        mEmailHomeTxt = (TextView) root.findViewById(R.id.module_contact_viewer_email_home_value);
        mEmailWorkSection = root.findViewById(R.id.module_contact_viewer_email_work_section);
        mEmailWorkTxt = (TextView) root.findViewById(R.id.module_contact_viewer_email_work_value);

        mPhoneCellSection = root.findViewById(R.id.module_contact_viewer_phone_cell_section);
        mPhoneCellTxt = (TextView) root.findViewById(R.id.module_contact_viewer_phone_cell_value);
        mPhomeHomeSection = root.findViewById(R.id.module_contact_viewer_phone_home_section);
        mPhoneHomeTxt = (TextView) root.findViewById(R.id.module_contact_viewer_phone_home_value);
        mPhomeWorkSection = root.findViewById(R.id.module_contact_viewer_phone_work_section);
        mPhoneWorkTxt = (TextView) root.findViewById(R.id.module_contact_viewer_phone_work_value);
        mPhoneFaxSection = root.findViewById(R.id.module_contact_viewer_phone_fax_section);
        mPhoneFaxTxt = (TextView) root.findViewById(R.id.module_contact_viewer_phone_fax_value);
        mAddressSection = root.findViewById(R.id.module_contact_viewer_address_section);
        mAddressTxt = (TextView) root.findViewById(R.id.module_contact_viewer_phone_address_value);

        mWebsiteSection = root.findViewById(R.id.module_contact_viewer_website_section);
        mWebsiteTxt = (TextView) root.findViewById(R.id.module_contact_viewer_website_value);

        mRemarksSection = root.findViewById(R.id.module_contact_viewer_remarks_section);
        mRemarksTxt = (TextView) root.findViewById(R.id.module_contact_viewer_remarks_value);

        TextView birthDateTxt = (TextView) root.findViewById(R.id.module_contact_viewer_birth_date_value);
        View birthDateSection = root.findViewById(R.id.module_contact_viewer_birth_date_section);
        TextView ssnTxt = (TextView) root.findViewById(R.id.module_contact_viewer_ssn_value);
        View ssnSection = root.findViewById(R.id.module_contact_viewer_ssn_section);

        TextView bloodTypeTxt = (TextView) root.findViewById(R.id.module_contact_viewer_blood_type_value);
        View bloodTypeSection = root.findViewById(R.id.module_contact_viewer_blood_type_section);
        TextView allergiesTxt = (TextView) root.findViewById(R.id.module_contact_viewer_allergies_value);
        View allergiesSection = root.findViewById(R.id.module_contact_viewer_allergies_section);
        TextView conditionTxt = (TextView) root.findViewById(R.id.module_contact_viewer_condition_value);
        View conditionSection = root.findViewById(R.id.module_contact_viewer_condition_section);
        TextView faithReligionTxt = (TextView) root.findViewById(R.id.module_contact_viewer_faith_religion_value);
        View faithReligionSection = root.findViewById(R.id.module_contact_viewer_faith_religion_section);

        // Only the avatar root is given this fragment as click listener, which is why onClick
        // handles that single id.
        mAvatarRoot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.module_contact_viewer_avatar_root: {
                // When network edition is not allowed, an info toast is shown and no picker is
                // opened.
                if (UiUtils.allowNetworkEdition()) {
                    // Requests an image from camera or gallery with cropping; the null target is
                    // what onResourcePickerEvent checks with matchTarget(null), so this screen
                    // picks up the result.
                    ModuleUri moduleBuilder = ModuleUri.performActionPicker(
                            ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                                    .withTarget(null) // No target
                                    .cropImage()
                    );
                    // The request goes to mCallback, which is the Fallback instance unless it was
                    // replaced.
                    mCallback.onModuleActionAsked(moduleBuilder.forEveryone().build());
                } else {
                    CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
                }
                break;
            }

            default:
                break;
        }

    }

    // LIFECYCLE

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // A fresh start resets the contact id to 0 and the picture path to null; a recreation
        // reads both back, so a pick that finishes after a rotation still knows which contact to
        // update.
        if (null == savedInstanceState) {
            // Initialize variables
            mCurrentContactId = 0L;
            mPictureUrl = null;
        } else {
            // Restore variables
            mCurrentContactId = savedInstanceState.getLong(KEY_CURRENT_CONTACT_ID);
            mPictureUrl = savedInstanceState.getString(KEY_PICTURE_URL);
        }
        // Layout inflation is left to BaseFragment; this override only prepares the two state
        // fields.
        return super.onCreateView(inflater, viewGroup, savedInstanceState);
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Picker events for any other target are ignored, since this screen always asks with a
        // null target.
        if (!event.matchTarget(null)) {
            return;
        }

        // The branches are checked in order: cancelled, then processing, then processed, then
        // failed, so an event with several flags is handled by the first one that matches.
        if (event.mCancelled) {
            // User cancelled : hide dialog
            hideProgressDialog();

        } else if (event.isProcessing()) {
            // Start : show progress dialog
            if (event.mProcessing == 0) {
                // The dialog is opened only for the event whose mProcessing is 0, so later
                // progress events do not open it again.
                showProgressDialog(false, getString(R.string.picker_processing));
            }

        } else if (event.mProcessed) {
            hideProgressDialog();

            // Only the result type with ordinal 0 is handled; any other type closes the dialog and
            // changes nothing.
            if (event.getType().ordinal() == 0) {
                try {
                    // A failed cast or any other exception in this block is sent to
                    // CareDroidBugReport instead of crashing the screen.
                    ResourceMediaImage resource = (ResourceMediaImage) event.mResult;
                    // Needs a non-empty cropped file path that exists on disk; otherwise nothing
                    // is kept and no reload starts.
                    if (null != resource && !TextUtils.isEmpty(resource.mFileCropped)) {
                        File file = new File(resource.mFileCropped);
                        if (file.exists()) {
                            // The path is kept in a field because it is applied later, when the
                            // restore result reaches onRestoreEvent.
                            mPictureUrl = file.toString();

                            // Builds a query for the contact whose local id equals
                            // mCurrentContactId, as set by updateContactInfos or restored from
                            // state.
                            QueryBuilder<Contact, Long> builder = mContent.getBaseDao(Contact.class).queryBuilder();
                            builder.where().idEq(mCurrentContactId);
                            // The restore runs under the subclass's avatar loader id, which is the
                            // id onRestoreEvent waits for.
                            mContent.edit().restore(getContactAvatarLoaderId(), Contact.class, builder, null);
                        }
                    }

                } catch (Exception e) {
                    CareDroidBugReport.report(e);
                }
            }
        } else if (event.mFailed) {
            // Failure shows the event's own error message as an alert toast and closes the
            // progress dialog.
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
            hideProgressDialog();
        }
    }

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        // Only a restore with this screen's avatar loader id and a successful result applies the
        // picture; any other restore event is ignored.
        if (event.mLoaderId == getContactAvatarLoaderId() && CareAppException.isSuccess(event.mResult)) {
            Contact contact = (Contact) event.mContent;

            if (contact != null) {
                // Sets the avatar to the local file path kept in mPictureUrl and flags it as
                // changed before it is stored.
                contact.setAvatarMedium(mPictureUrl);
                contact.setAvatarHasChanged(true);

                // reload the contact avatar
                mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

                // refresh journals
                JournalsAdapter.notifyJournalsChanges();

                // update contact avatar
                mContent.edit().store(getContactAvatarSaverId(), Contact.class, contact);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save state
        outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
        // Writes the two values that onCreateView reads back when the fragment is recreated.
        outState.putString(KEY_PICTURE_URL, mPictureUrl);
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        // A store event with the saver id is the last step of an avatar change; the subclass
        // reacts in onContactAvatarChanged.
        if (event.mLoaderId == getContactAvatarSaverId()) {
            onContactAvatarChanged();
        }
    }

    // METHODS

    public void updateContactInfos(Contact contact, boolean isDossier) {
        // Records the contact id so that a later avatar pick reloads and updates this same
        // contact.
        mCurrentContactId = contact.getLocalId();

        mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

        // Name, full name and company are placed by ContactsAdapter.handleNames, outside
        // handleSection.
        ContactsAdapter.handleNames(mNameTxt, mFullNameTxt, mCompanyTxt,
                contact.getCalledBy(), contact.getFullName(), contact.getCompanyName());

        // Each optional field goes through handleSection; with isDossier true, empty fields stay
        // visible but blank.
        handleSection(mAddressSection, mAddressTxt, contact.getFormattedAddress(), isDossier);
        handleSection(mWebsiteSection, mWebsiteTxt, contact.getWebsite(), isDossier);
        handleSection(mRemarksSection, mRemarksTxt, contact.getRemarks(), isDossier);

        handleSection(mDescriptionSection, mDescriptionTxt, contact.getDescription(), isDossier);
        handleSection(mEmailHomeSection, mEmailHomeTxt, contact.getEmailAddressHome(), isDossier);
        handleSection(mEmailWorkSection, mEmailWorkTxt, contact.getEmailAddressWork(), isDossier);

        // Handle brut phone
        handleSection(mPhoneCellSection, mPhoneCellTxt, contact.getPhoneNumberCell(), isDossier);
        handleSection(mPhomeHomeSection, mPhoneHomeTxt, contact.getPhoneNumberHome(), isDossier);
        handleSection(mPhomeWorkSection, mPhoneWorkTxt, contact.getPhoneNumberWork(), isDossier);
        handleSection(mPhoneFaxSection, mPhoneFaxTxt, contact.getPhoneNumberFax(), isDossier);
    }

    /**
     * Any StoreContentEvent carrying this id triggers onContactAvatarChanged, so it has to tell
     * this screen's avatar store apart from other stores.
     */
    public abstract int getContactAvatarSaverId();

    /**
     * Ties the restore started in onResourcePickerEvent to the handling in onRestoreEvent.
     */
    public abstract int getContactAvatarLoaderId();

    /**
     * Three cases: an empty value in dossier mode shows the section with blank text, a non-empty
     * value shows it with the text, and an empty value otherwise hides it with GONE. For example,
     * "" with isDossier false hides the section, while "" with isDossier true keeps it visible and
     * blank. Text is cleared in both empty cases so an earlier contact's value does not remain.
     */
    public final void handleSection(View section, TextView textView, String value, boolean isDossier) {
        if (TextUtils.isEmpty(value) && isDossier) {
            textView.setText(null);
            section.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(value)) {
            section.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setText(null);
            section.setVisibility(View.GONE);
        }
    }
}
