package com.evvinex.caredroid.careapp.ui.modules.profile

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.transition.getTimeNowUTCStr
import androidx.transition.isSelfCareBeloved

import butterknife.BindString

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.utils.DateUtils
import com.j256.ormlite.stmt.QueryBuilder
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R

import org.joda.time.LocalDate

public open class ProfileEditFragment :  BaseContactEditFragment() {

//region constants
//------------------------------

    companion object {
        @JvmField
        public val TAG: String = ProfileEditFragment::class.java.getSimpleName()

        @JvmField
        public val DOSSIER_LOADER_ID: Long = Authorities.createLoaderId(TAG, "dossierLoaderId").toLong()
        @JvmField
        public val DOSSIER_SAVER_ID: Long = Authorities.createLoaderId(TAG, "dossierSaverId").toLong()

        @JvmStatic
        public fun newInstance(uri: Uri): ProfileEditFragment {
            return with(ProfileEditFragment()) {
                val args = Bundle()
                args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri)
                setArguments(args)
                // The fragment keeps its drafts and save counter across configuration changes
                // instead of being recreated.
                setRetainInstance(true)
                this
            }
        }
    }

//-- constants
//endregion

//region fields
//------------------------------

    /**
     * The clickable part of the locked description, shown when the dossier is linked to a patient.
     */
    @BindString(R.string.module_home_profile_edit_locked_pharmacist)
    lateinit var mLockedClickablePart: String

    /**
     * The mail subject title
     */
    @BindString(R.string.module_home_profile_edit_pharmacist_mail_subject_title)
    lateinit var mSubjectTitle: String

    /**
     * The draft created for the saving purposes.
     */
    @JvmField
    var mDossierDraft: Dossier? = null

    /**
     * The loaded draft from db.
     */
    @JvmField
    var mLoadedDossierDraft: Dossier? = null

    // TODO : find a better way to know if save is done use a SaveDoneEvent
    /**
     * To know the 2 event have been called.
     */
    @JvmField
    var mSaveCounter: Long = 0

    /**
     * If one of the event failed, the screen will not close.
     */
    @JvmField
    var mSuccess: Boolean = true

//-- fields
//endregion

//region profile overrides
//------------------------------

    /** {@inheritDoc} */
    override fun loadDraft() {
        super<BaseContactEditFragment>.loadDraft()
        try {
            // -> Fill the UI fields with dossier
            val personLocalId = ModuleUri.getPersonId(getUri())
            // A person id of zero means there is no stored person, so there is no dossier to load;
            // a load already in flight is not started twice.
            if (personLocalId != 0.toLong() && !mContent!!.edit().isLoading(DOSSIER_LOADER_ID)) {
                // Prepare the query
                val queryBuilder = Content.get().getBaseDao(Dossier::class.java).queryBuilder()
                queryBuilder.where().eq("person_local_id", personLocalId)

                // Performs the query in the content store.
                mContent!!.edit().restore(DOSSIER_LOADER_ID, Dossier::class.java, queryBuilder, null)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restore or load the dossier infos.", e)
            CareDroidToast.showText(getActivity(), R.string.module_contact_edit_load_error, CareDroidToast.Style.ALERT)
        }
    }

    /** {@inheritDoc} */
    override fun prepareDraftFromFields() {
        super<BaseContactEditFragment>.prepareDraftFromFields()
        // Without a view the field containers cannot be read, so the dossier draft stays as
        // loaded.
        if (ensureView()) {
            with(mController) {
                mDossierDraft?.let {
                    // Pickup fields modifications.
                    it.setBornOn(mBirthDatePickerContainer.getDate()?.toString(DateUtils.Y_M_D_FORMAT))
                    it.bloodType = mBloodTypeContainer.getSelectedItem()
                    it.allergies = mAllergiesContainer.getTrimmedText()
                    it.conditions = mConditionsContainer.getTrimmedText()
                    it.faith = mFaithReligionContainer.getTrimmedText()
                    it.gender = mGenderContainer.getSelectedDataItem()
                }
            }
        }
    }

    /** {@inheritDoc} */
    override fun prepareDraftForCommit() {
        super<BaseContactEditFragment>.prepareDraftForCommit()
        val now = getTimeNowUTCStr()
        // Throws if the restore event never arrived, so a commit needs a loaded or new dossier.
        with(mDossierDraft!!) {
            // The creation time is set once and kept on later saves; only the update time moves to
            // now.
            if (TextUtils.isEmpty(createdAt)) {
                createdAt = now
            }
            setUpdatedAt(now)
        }
    }

    /** {@inheritDoc} */
    override fun saveDraftToDatabase(): Boolean {
        val ok = super<BaseContactEditFragment>.saveDraftToDatabase()
        if (ok) {
            // A dossier store already in flight is not repeated, though the contact result is
            // still returned.
            if (!mContent!!.edit().isSaving(DOSSIER_SAVER_ID)) {
                // The dossier was flagged as a draft when restored; the flag is cleared only for
                // the stored copy.
                mDossierDraft!!.setIsDraft(false)
                mContent!!.edit().store(DOSSIER_SAVER_ID, Dossier::class.java, mDossierDraft!!)
            }
        }
        return ok
    }

    /** {@inheritDoc} */
    override fun hasDraftChanged(draftA: Contact?, draftB: Contact?): Boolean {
        // A save is needed if either the contact or the dossier changed, so an edit to dossier
        // fields alone still counts.
        return (BaseCachedModel.diff(draftA, draftB) // Check if changes has been performed on the dossier to avoid useless saves.
            || BaseCachedModel.diff(mLoadedDossierDraft, mDossierDraft))
    }

    /** {@inheritDoc} */
    override fun isDraftValid(): Boolean {
        return with(super<BaseContactEditFragment>.isDraftValid()) {
            // Check birth date for teens.
            // In this case, remove the fragment behavior and just prevent closing the module.
            if (this
                    && mPersonSelected.isSelfCareBeloved()) {
                val birthDatePicker = mController.mBirthDatePickerContainer
                val error = getString(R.string.module_home_profile_edit_birthdate_error)
                val date = birthDatePicker.getDate()
                val maxDate = birthDatePicker.maximumDate

                // The date passes when empty, when no maximum is set, or when it is on or before
                // the maximum date; only a later date is rejected.
                if (date == null
                        || maxDate == null
                        || (date != null && date.isBefore(maxDate))
                        || (date != null && date.isEqual(birthDatePicker.maximumDate))) {
                    // Returning true here skips the error and lets the module close.
                    true
                } else {
                    birthDatePicker.applyError(error)
                    false
                }
            } else {
                // Keeps the base result when the person is not a self-care beloved.
                this
            }
        }
    }

    /** {@inheritDoc} */
    override fun setupDraftLoader(queryBuilder: QueryBuilder<Contact, Long>) {
        // Loads the contact for the person in the fragment URI, matching the dossier query in
        // loadDraft.
        queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
    }

//-- profile overrides
//endregion

//region base contact overrides
//------------------------------

    /** {@inheritDoc} */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super<BaseContactEditFragment>.onCreateView(inflater, container, savedInstanceState)
        with(mController) {
            // -> To Profile specifics UI behaviors
            mAnalyticsModuleType = "Profile"

            // Fields not part of the profile
            mCompanyNameContainer.setVisibility(View.GONE)
            mDescriptionContainer.setVisibility(View.GONE)
            mRemarksContainer.setVisibility(View.GONE)

            // Self fields
            mBirthDatePickerContainer.setVisibility(View.VISIBLE)
            mAllergiesContainer.setVisibility(View.VISIBLE)
            mConditionsContainer.setVisibility(View.VISIBLE)
            mBloodTypeContainer.setVisibility(View.VISIBLE)
            mGenderContainer.setVisibility(View.VISIBLE)
            mFaithReligionContainer.setVisibility(View.VISIBLE)
        }

        return view
    }

    /** {@inheritDoc} */
    override fun offlineModeSupported(uri: Uri): Boolean {
        // Edition is only allowed when network edition is allowed.
        return UiUtils.allowNetworkEdition()
    }

    /** {@inheritDoc} */
    override fun onDraftLoaded() {
        // In case of PATIENT. We force the name clickification on add pharmacist.
        // And locks some fields as the gender, birthdate and address.

        // Import Feature
        if (mIsNewEntity) {
            // Whatever happens here, the next statement hides the button again, so it is never
            // shown.
            mController.mImportBtn.setVisibility(View.VISIBLE)
        }

        // The import button is always hidden.
        mController.mImportBtn.setVisibility(View.GONE)

        // Pharmacist > Patient CASE
        // Lock some fields and replace fields.
        if (mPersonSelected.isPatient()) {
            val colorPrimary = CareDroidTheme.getInstance().getColorPrimary()
            mController.mLockedDescription.setText(R.string.module_home_profile_edit_locked_description)
            mController.mLockedDescription.clickify(colorPrimary, true, mClickifyListener, mLockedClickablePart)
            mController.mLockedContainer.setVisibility(View.VISIBLE)
            mController.mBirthDatePickerContainer.setVisibility(View.GONE)
            mController.mGenderContainer.setVisibility(View.GONE)
            mController.mAddressContainer.setVisibility(View.GONE)
        }

        // Minimum self care minimum age.
        if (mPersonSelected.isSelfCareBeloved()) {
            // Example: if today is 2030-06-15 the latest birth date allowed is 2016-06-15, i.e. at
            // least 14 years old; isDraftValid enforces it.
            mController.mBirthDatePickerContainer.setMaximumDate(LocalDate.now().minusYears(14))
        }
    }

    /** {@inheritDoc} */
    override fun onDraftSaved(validated: Boolean) {
        if (!validated) {
            CareDroidToast.showText(getActivity(), R.string.module_contact_edit_save_error, CareDroidToast.Style.ALERT)
        }

        // Counts the contact save; the dossier store result in onStoreEvent adds the second count.
        mSaveCounter++
        checkIsSaveDone(validated)
    }

//-- base contact editors overrides
//endregion

//region otto overrides
//------------------------------

    /**
     * Updates the dossier fields.
     *
     * @param restoreDossierEvent The event triggered on a dossier load from db completion.
     */
    @Subscribe
    public fun onRestoreDossier(restoreDossierEvent: RestoreContentEvent) {
        // Events from other loaders share the bus, so only this fragment's dossier loader id is
        // handled.
        if (restoreDossierEvent.mLoaderId == DOSSIER_LOADER_ID && CareAppException.isSuccess(restoreDossierEvent.mResult)) {
            // A person with no stored dossier gets a new one, so the save stores it.
            val dossier = restoreDossierEvent.mContent as Dossier? ?: Dossier.create(ModuleUri.getPersonId(getUri()))
            if (dossier != null) {
                mDossierDraft = dossier
                // The restored dossier is edited in place as the draft and marked as a draft until
                // it is stored.
                dossier.setIsDraft(true)

                with(mController) {
                    val date = dossier.birthDateStr
                    if (TextUtils.isEmpty(date)) {
                        mBirthDatePickerContainer.setText("")
                    } else {
                        mBirthDatePickerContainer.setDate(LocalDate(date))
                    }
                    mBloodTypeContainer.setSelection(dossier.bloodType)
                    mAllergiesContainer.setText(dossier.allergies)
                    mConditionsContainer.setText(dossier.conditions)
                    mFaithReligionContainer.setText(dossier.faith)
                    mGenderContainer.setSelection(dossier.gender)
                    mBirthDatePickerContainer.applyError(dossier.birthdateError)
                }

                // A deep copy is kept as the baseline so later edits to the draft do not change it
                // and hasDraftChanged can see them.
                mLoadedDossierDraft = dossier.deepClone() as Dossier

                // With no stored blood type the selector shows its default; copying that into the
                // baseline keeps the default from counting as a change.
                if (mLoadedDossierDraft?.bloodType == null) {
                    mLoadedDossierDraft?.bloodType = mController.mBloodTypeContainer.getSelectedItem()
                }
            }
        }
    }

    /**
     * The event triggered by the draft save event. Used to know if a profile save is done and successful.
     */
    @Subscribe
    public fun onStoreEvent(saveEvent: StoreContentEvent) {
        if (saveEvent.mLoaderId == DOSSIER_SAVER_ID) {
            // Save dossier is over
            val isSuccess = CareAppException.isSuccess(saveEvent.mResult) && saveEvent.mContentId != 0.toLong()
            if (!isSuccess) {
                CareDroidToast.showText(getActivity(), R.string.module_contact_edit_save_error, CareDroidToast.Style.ALERT)
            }

            mSaveCounter++
            checkIsSaveDone(isSuccess)
        }
    }

//-- otto overrides
//endregion

//region other overrides
//------------------------------

    fun checkIsSaveDone(validated: Boolean) {
        // TODO : find a better way to know if save is done use a SaveDoneEvent
        mSuccess = mSuccess and validated

        // Acts only once both the contact save and the dossier store have reported; with either
        // missing the screen stays open.
        if (mSaveCounter == 2L) {
            // Updates UI
            if (mSuccess) {
                logEntityAnalytics()
            }
            val moduleUri: ModuleUri = if (mSuccess) {
                // Syncs the person before closing, and only after both saves succeeded.
                UiUtils.sync(getContext(), ModuleUri.getPersonId(getUri()), 10, 9, 33)
                ModuleUri.performActionEditCloseSend()
            } else {
                ModuleUri.performActionEditCloseFailed()
            }
            mCallback.onModuleActionAsked(moduleUri.forPerson(getUri()).on("profile").build())

            // Reset state
            mSuccess = true
            mSaveCounter = 0
        }
    }

//-- other overrides
//endregion

//region other method
//------------------------------

    /**
     * The clickable listener to display when pharmacist is selected.
     */
    @JvmField
    var mClickifyListener: ComponentSpannableTextView.ClickifyListener = object : ComponentSpannableTextView.ClickifyListener {
        override fun onClick(widget: View?, index: Int, clickedString: String?) {

            // In case of Pharmacist, on click add pharmacist to patient default subject.
            if (TextUtils.equals(clickedString, mLockedClickablePart)) {
                val uri = ModuleUri.performActionAdd()
                // Prefills the new message subject with the pharmacist mail subject title.
                uri.mBuilder.appendQueryParameter("subject", mSubjectTitle)
                mCallback.onModuleActionAsked(uri
                        .forPerson(getUri())
                        .on("inbox")
                        .build())

                val event = AnalyticsEvent.Builder().featureUsed("Contact pharmacist")
                event.customProperty("Action", "Clicked")
                event.customProperty("Source", "Edit profile")
                Analytics.getInstance().trackEvent(event.build())
            }
        }
    }

//-- other method
//endregion

}
