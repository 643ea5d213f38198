/*
 * Edit screen for one medication of the selected person, built on the BaseEditFragment draft
 * cycle. restoreFieldsFromDraft copies the Medication draft into the form, and
 * prepareDraftFromFields copies the form back. isDraftValid and prepareDraftForCommit check and
 * stamp the draft, and saveDraftToDatabase hands it to StoreMedicationTask through the Content
 * edit queue. Work queued with Content.edit() under loader ids reports back as Otto events: the
 * draft saver id ends in onDraftSaved, CONTACTS_LOADER_ID fills the prescriber and pharmacy
 * suggestions from mNames, and METADATA_LOADER_ID decides whether the take-photos card shows.
 * Parameters, parcelled into the URI arguments, carry options such as a short editor, a scroll
 * target and an override result URI. Data-binding view constraints then show or hide fields from
 * the draft's active, locked and short-editor state.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAutocomplete;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldPhone;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.AutofillPhoneTask;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.CreateSyntheticsTask;
import com.evvinex.caredroid.careapp.ui.modules.common.ViewConstraint;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.AppHelper;

public class MedicationEditFragment extends BaseEditFragment implements AdapterView.OnItemClickListener {

    //region Params
    public static final String TAG = MedicationEditFragment.class.getSimpleName();

    /**
     * Argument key under which a parcelled Parameters object is read from the URI arguments in
     * onCreateView.
     */
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");

    /**
     * Loader id for the scan-status Metadata restore; its result arrives in onMetadataLoaded.
     */
    public static final long METADATA_LOADER_ID = Authorities.createLoaderId(TAG, "metadatasLoaderId");

    /**
     * Loader id for the ContactNamesCollector run; its completion arrives in
     * onMedicationStoreEvent.
     */
    public static final int CONTACTS_LOADER_ID = Authorities.createLoaderId(TAG, "contactsLoader");

    /**
     * Holds the binding adapter whose ViewConstraint list prepareViewConstraints evaluates; both
     * binding fields are released in onDestroyView.
     */
    public MedicationBindingComponent mDataBindingComponent;
    public MedicationEditBinder mDataBindingUtil;

    @BindView(R.id.edit_medication_locked_header_description) public TextView mLockedHeaderDescription;
    @BindView(R.id.edit_medication_locked_header_contact_pharmacist) public ComponentSpannableTextView mLockedHeaderContactPharmacist;
    @BindView(R.id.edit_medication_active) public CheckBox mActiveCheck;
    @BindView(R.id.edit_medication_effective) public ComponentFormFieldSpinner mEffectiveSpinner;
    @BindView(R.id.edit_medication_name) public ComponentFormFieldAutocomplete mNameEdit;
    @BindView(R.id.edit_medication_why_are_you_taking) public ComponentFormFieldMultilineLineSentence mWhatIsForEdit;
    @BindView(R.id.edit_medication_dosage) public ComponentFormFieldSingleLineSentence mDosageEdit;
    @BindView(R.id.edit_medication_instruction) public ComponentFormFieldMultilineLineSentence mInstructionEdit;
    @BindView(R.id.edit_medication_doctor) public ComponentFormFieldAutocomplete mWhoPrescribeEdit;
    @BindView(R.id.edit_medication_pharmacy) public ComponentFormFieldAutocomplete mWhereYouGetEdit;

    @BindView(R.id.edit_medication_phone_number) public ComponentFormFieldPhone mPhoneEdit;

    @BindView(R.id.edit_medication_whens_your_drug_expires) public ComponentFormFieldDatePicker mExpireOnPicker;
    @BindView(R.id.edit_medication_start_on) public ComponentFormFieldDatePicker mStartOnPicker;
    @BindView(R.id.edit_medication_end_on) public ComponentFormFieldDatePicker mEndOnPicker;

    @BindView(R.id.edit_prescribed_number) public ComponentFormFieldAllCaps mNumberEdit;
    @BindView(R.id.edit_medication_prescribed_on) public ComponentFormFieldDatePicker mPrescribedOnDatePicker;

    @BindView(R.id.edit_prescription_quantity) public ComponentFormFieldNumber mQuantityEdit;
    @BindView(R.id.edit_refill_left) public ComponentFormFieldNumber mRefillLeftEdit;
    @BindView(R.id.edit_refill_expire_on) public ComponentFormFieldDatePicker mRefillExpireOnPicker;
    @BindView(R.id.edit_refill_order_on) public ComponentFormFieldDatePicker mRefillOrderedOnPicker;
    @BindView(R.id.edit_medication_last_fill_on) public ComponentFormFieldDatePicker mWhenLastFilledPicker;
    @BindView(R.id.edit_medication_remarks) public ComponentFormFieldMultilineLineSentence mRemarksEdit;

    @BindView(R.id.edit_medication_take_photos_bton) public ImageView mTakePhotosBton;
    @BindView(R.id.edit_medication_take_photos_btn_root) public View mTakePhotosBtonRoot;
    @BindView(R.id.scroll) public ScrollView mScrollRootView;

    /**
     * Root view returned by the base onCreateView and the view the data binding is attached to.
     */
    public View mContentView;

    /**
     * Medications module settings, used for the camera-unavailable flag, the type-it-manually flag
     * and the count of added medications.
     */
    public MedicationLocalSettings mSettings;

    public int mColorAccent;
    public String mContactPharmacistClickablePart;
    public ComponentSpannableTextView.ClickifyListener mContactPharmacistClickListener;

    /**
     * Read from the URI arguments in onCreateView and null when none were passed; every use here
     * checks for null.
     */
    public Parameters mParameters;

    /**
     * Latest scan-status Metadata delivered to onMetadataLoaded; null until then.
     */
    public Metadata mMetadata = null;

    /**
     * Tracks tasks tied to this fragment; onDestroy cancels them all.
     */
    public final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Whether the name field was empty just before restoreFieldsFromDraft filled it. The keyboard
     * opens only if the field is still empty afterwards.
     */
    public boolean mFirstFieldWasEmpty;

    /**
     * Contact names gathered by ContactNamesCollector. Cleared on each restore, then used as the
     * prescriber suggestions and as the head of the pharmacy suggestions.
     */
    public List<String> mNames = new ArrayList<>();

    //endregion

    //region Params - Public

    /**
     * A utility class used to keep track of every parameter that can be stored about the interaction in one stop
     */
    public static class Parameters implements Parcelable {

        /**
         * When set, a successful save or a cancel routes to this URI instead of the default result
         * URI.
         */
        public Uri mOverridenModuleResultUri;

        /**
         * The user was asked if they wanted to type or scan
         */
        public boolean mTypeInsteadAsked;

        /**
         * The camera can't be used for scanning
         */
        public boolean mCameraUnavailable = false;

        /**
         * Field to focus after restore; only "purpose" and "remarks" are recognised.
         */
        public String mScrollTo;

        /**
         * Short-editor mode hides the take-photos card and feeds the short_editor view constraint.
         */
        public boolean mShortEditor;

        public Parameters() {
            // Nothing
        }

        public Parameters(boolean typeInsteadAsked) {
            mTypeInsteadAsked = typeInsteadAsked;
        }

        public Parameters(boolean typeInsteadAsked, Uri overridenModuleResultUri) {
            mTypeInsteadAsked = typeInsteadAsked;
            mOverridenModuleResultUri = overridenModuleResultUri;
        }

        /**
         * Reads the values back in the same order writeToParcel writes them, so the two methods
         * must change together.
         */
        public Parameters(Parcel in) {
            mOverridenModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mTypeInsteadAsked = in.readByte() == 1;
            mCameraUnavailable = in.readByte() != 0;
            mScrollTo = in.readString();
            mShortEditor = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans are stored as numbers, with true written as 1.
            dest.writeParcelable(mOverridenModuleResultUri, flags);
            dest.writeByte((byte) (mTypeInsteadAsked ? 1 : 0));
            dest.writeInt(mCameraUnavailable ? 1 : 0);
            dest.writeString(mScrollTo);
            dest.writeByte((byte) (mShortEditor ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable factory that lets the system rebuild Parameters from a Parcel.
         */
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    //endregion

    //region Lifecycle - instance

    public static MedicationEditFragment newInstance(final Uri uri) {
        // Later code reads the add or edit action, the person id and the Parameters from this URI
        // through getUri().
        MedicationEditFragment fragment = new MedicationEditFragment();
        BaseFragment.setupInstance(fragment, uri, true);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast to MedicationLocalSettings, so the medications module must be registered with that
        // settings type.
        mSettings = (MedicationLocalSettings) AppHelper.moduleSettingsFor("medications");

        mColorAccent = CareDroidTheme.getInstance().getColorSecondary();

        mContactPharmacistClickablePart = getString(R.string.module_medication_edit_locked_contact_pharmacist_clickable_part);
        // Tapping the contact-pharmacist link in the locked header opens a new inbox message for
        // the same person. The subject is built from the draft's medication name, and a
        // feature-use analytics event is then logged.
        mContactPharmacistClickListener = new ComponentSpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View widget, int index, String part) {
                String subject = String.format(getString(R.string.module_medication_edit_locked_contact_pharmacist_subject),
                        ((Medication) mDraft).getName());
                ModuleUri inboxUri = ModuleUri.performActionAdd();
                inboxUri.mBuilder.appendQueryParameter("subject", subject);
                mCallback.onModuleActionAsked(inboxUri
                        .forPerson(getUri())
                        .on("inbox")
                        .build());
                AnalyticsProperty property = new AnalyticsEvent.Builder().featureUsed("Contact pharmacist");
                property.customProperty("Action", "Clicked");
                property.customProperty("Source", "Edit Medication");
                Analytics.getInstance().trackEvent(property.build());
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medication_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = super.onCreateView(inflater, container, savedInstanceState);

        mDataBindingComponent = new MedicationBindingComponent();
        // Binds the inflated layout with the medication binding component, whose adapter holds the
        // ViewConstraint list used by prepareViewConstraints.
        mDataBindingUtil = (MedicationEditBinder) DataBindingUtil.bind(mContentView, mDataBindingComponent);

        mTakePhotosBton.setColorFilter(getResources().getColor(R.color.color_on_surface_variant));
        // First visibility pass for the take-photos card. It is recomputed below once mParameters
        // is read, and again when scan-status metadata arrives.
        mTakePhotosBtonRoot.setVisibility(isShortEditor() || !ModuleUri.isActionAdd(getUri()) ? View.GONE : View.VISIBLE);

        mWhereYouGetEdit.setOnItemClickListener(this);

        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
        final boolean isAddMedication = ModuleUri.isActionAdd(getUri());

        // The card shows only when adding, and only if no Parameters were passed or the camera is
        // usable and the editor is not short. An edit URI always hides it.
        ViewUtils.toggleVisibility(isAddMedication
                && (mParameters == null
                || (!mParameters.mCameraUnavailable
                && !isShortEditor())), mTakePhotosBtonRoot);

        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tracked tasks so none keep running against a destroyed fragment.
        mTracker.cancellAllInterrupt();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Constraints are cleared and the binding unbound only when both binding objects exist, so
        // stale constraints are not evaluated after the view is recreated.
        if (mDataBindingUtil != null) {
            if (mDataBindingComponent != null) {
                List<ViewConstraint> viewConstraints = mDataBindingComponent.mBindingAdapter.mViewConstraints;
                if (viewConstraints != null) {
                    viewConstraints.clear();
                }
                mDataBindingUtil.unbind();
            }
        }
    }

    //endregion

    //region Utils - Custom URI suporting in-module navigation

    // Result states: 1 saving failed, 2 edit cancelled, 3 existing medication saved, 4 new medication saved
    public final Uri buildModuleResultUri(int resultState) {
        // Result state 1, and any value not listed below, leaves the URI null.
        Uri uri = null;
        switch (resultState) {
            case 2:
                // Cancelling with a usable camera resets the type-it-manually choice and returns
                // to the scanner. Without settings, or without a camera, it reopens a blank add
                // form.
                if (mSettings != null && !mSettings.isCameraNotAvailable()) {
                    mSettings.setIsTypeItManually(false); // Reset setting to ask again
                    uri = ModuleUri.performActionScanMedication()
                            .forPerson(getUri())
                            .on("medications")
                            .build();
                } else {
                    uri = ModuleUri.performActionAdd()
                            .forPerson(getUri())
                            .on("medications")
                            .build();
                }
                break;
            case 3:
                // An updated medication returns a showNotification result for the person.
                uri = ModuleUri.performResult("showNotification")
                        .forPerson(getUri())
                        .build();
                break;
            case 4:
                // A new medication opens its viewer on the info tab with just_added=true,
                // addressed by the draft's local id because a new draft is recognised by an empty
                // id.
                ModuleUri viewerUri = ModuleUri.performActionViewer("showNotification");
                viewerUri.mBuilder.appendQueryParameter("selectTab", "tab_med_info");
                viewerUri.mBuilder.appendQueryParameter("just_added", String.valueOf(true));
                uri = viewerUri
                        .forPerson(getUri())
                        .on("medications")
                        .withId(((Medication) mDraft).getLocalId())
                        .build();
                break;
        }
        return uri;
    }

    @Override
    public void cancelEditFragment() {
        // An override result URI turns the cancel into an edit-close-cancelled action carrying
        // that URI; otherwise the base class handles the cancel.
        if (mParameters != null && mParameters.mOverridenModuleResultUri != null) {
            ModuleUri cancelUri = ModuleUri.performActionEditCloseCancelled();
            cancelUri.withModuleResultUri(mParameters.mOverridenModuleResultUri);
            mCallback.onModuleActionAsked(cancelUri
                    .forPerson(getUri())
                    .on(ModuleUri.getEntityName(getUri()))
                    .build());
        } else {
            super.cancelEditFragment();
        }
    }

    //endregion

    //region Model

    @Override
    public BaseCachedModel getEmptyDraft() {
        // New drafts belong to the selected person, start active with both reminder kinds shown,
        // and record the current user as author.
        Medication medication = Medication.create(mPersonSelected.getLocalId());
        medication.setActive(true);
        medication.setPersonId(mPersonSelected.getId());
        medication.setAuthorId(mPersonYou.getId());
        medication.mShowMedReminders = true;
        medication.mShowRefillReminder = true;
        return medication;
    }

    @Override
    public void onDraftLoaded() {
        // Nothing
    }

    @Override
    public boolean isDraftValid() {
        // Both checks run even if the first fails, so the user can see two alert toasts at once.
        boolean isDraftValid = true;

        // Check if : name is empty => that's mandatory
        if (!ViewGroupUtilsApi14.isFieldIsValid(((Medication) mDraft).getName())) {
            CareDroidToast.showText(getActivity(), R.string.module_medication_edit_write_name, CareDroidToast.Style.ALERT);
            isDraftValid = false;
        }

        String dosage = ((Medication) mDraft).getDosage();
        // A dosage of up to 255 characters passes; a 256-character dosage fails.
        boolean isDosageLengthValid = dosage != null && dosage.length() <= 255;

        if (!isDosageLengthValid) {
            CareDroidToast.showText(getActivity(), R.string.module_medication_edit_dosage_too_long, CareDroidToast.Style.ALERT);
            isDraftValid = false;
        }

        return isDraftValid;
    }

    public final boolean isShortEditor() {
        // False whenever no Parameters were passed.
        return mParameters != null && mParameters.mShortEditor;
    }

    @Override
    public void prepareDraftForCommit() {
        // One timestamp serves both stamps, so a first commit gets equal created and updated
        // times. Later commits keep createdAt and refresh only the update fields.
        String nowUTC = ViewGroupUtilsApi14.getTimeNowUTCStr();

        // Set DateCreatedAt if needed
        if (TextUtils.isEmpty(((Medication) mDraft).getCreatedAt())) {
            ((Medication) mDraft).setCreatedAt(nowUTC);
        }

        // Set DateUpdatedAt
        ((Medication) mDraft).setUpdateAt(nowUTC);
        ((Medication) mDraft).setUpdateAuthorId(mPersonYou.getId());
    }

    @Override
    public void prepareDraftFromFields() {
        // Skipped without a draft or a view, leaving the draft unchanged.
        if (mDraft == null || !ensureView()) {
            return;
        }

        // The spinner's selected label is converted to the draft's boolean string form;
        // restoreFieldsFromDraft reverses this with boolValueToString.
        String isEffective = Formatter.stringToBoolStringValue(getActivity(), mEffectiveSpinner.getSelectedItem());
        ((Medication) mDraft).setActive(mActiveCheck.isChecked());
        ((Medication) mDraft).setDosage(mDosageEdit.getTrimmedText());
        ((Medication) mDraft).setDrugExpiresOn(mExpireOnPicker.getDateStr());
        ((Medication) mDraft).setEffective(isEffective);
        ((Medication) mDraft).setStartOn(mStartOnPicker.getDateStr());
        ((Medication) mDraft).setEndOn(mEndOnPicker.getDateStr());
        ((Medication) mDraft).setFilledBy(mWhereYouGetEdit.getTrimmedText());
        ((Medication) mDraft).setFilledByPhone(mPhoneEdit.getTrimmedText());
        ((Medication) mDraft).setInstructions(mInstructionEdit.getTrimmedText());
        ((Medication) mDraft).setLastFilledOn(mWhenLastFilledPicker.getDateStr());
        ((Medication) mDraft).setName(mNameEdit.getTrimmedText());
        ((Medication) mDraft).setPrescribedBy(mWhoPrescribeEdit.getTrimmedText());
        ((Medication) mDraft).setPrescribedOn(mPrescribedOnDatePicker.getDateStr());
        ((Medication) mDraft).setPrescriptionNumber(mNumberEdit.getTrimmedText());
        ((Medication) mDraft).setPurpose(mWhatIsForEdit.getTrimmedText());
        ((Medication) mDraft).setQuantity(mQuantityEdit.getTrimmedText());
        ((Medication) mDraft).setRefillsOrderedOn(mRefillOrderedOnPicker.getDateStr());
        ((Medication) mDraft).setRefillsExpireOn(mRefillExpireOnPicker.getDateStr());
        ((Medication) mDraft).setRefillsRemaining(mRefillLeftEdit.getTrimmedText());
        ((Medication) mDraft).setRemarks(mRemarksEdit.getTrimmedText());

    }

    @Override
    public void prepareViewConstraints() {
        // For each constraint, the truth map is filled for the keys its constraint map names. The
        // target view is then shown only when every truth value equals its constraint value as a
        // string.
        if (mDataBindingComponent != null && mDraft != null) {
            List<ViewConstraint> constraints = mDataBindingComponent.mBindingAdapter.mViewConstraints;

            if (constraints != null && !constraints.isEmpty()) {
                for (int i = 0; i < constraints.size(); i++) {
                    ViewConstraint constraint = constraints.get(i);

                    // Keys refreshed on each pass: active and locked_by_pharmacy come from the
                    // draft, short_editor from the Parameters.
                    if (constraint.mConstraintMap != null
                            ? constraint.mConstraintMap.containsKey("active")
                            : false) {
                        Boolean isMedicationActive = ((Medication) mDraft).isActive();
                        constraint.mTruthMap.put("active", isMedicationActive);
                    }

                    if (constraint.mConstraintMap != null
                            ? constraint.mConstraintMap.containsKey("locked_by_pharmacy")
                            : false) {
                        Boolean isLockedByPharmacy = ((Medication) mDraft).isLockedByPharmacy();
                        constraint.mTruthMap.put("locked_by_pharmacy", isLockedByPharmacy);
                    }

                    if (constraint.mConstraintMap != null
                            ? constraint.mConstraintMap.containsKey("short_editor")
                            : false) {
                        Boolean isShortEditor = isShortEditor();
                        constraint.mTruthMap.put("short_editor", isShortEditor);
                    }

                    // Targets are looked up inside the scroll view, so a constraint whose target
                    // is not there is skipped.
                    View target = mScrollRootView.findViewById(constraint.mTargetId);
                    if (target != null) {
                        if (constraint.mTruthMap == null || constraint.mTruthMap.size() == 0) {
                            // A target with no truth values is treated as a configuration error
                            // rather than defaulting to visible or hidden.
                            throw new IllegalStateException("You must specify truth conditions in order to specify the constraints");
                        } else {
                            //Assume the the view should be gone
                            boolean shouldBeVisible = false;
                            // Example: a constraint {active: true, short_editor: false}, with an
                            // active draft in the full editor, compares "true"/"true" then
                            // "false"/"false" and shows the view. An inactive draft stops at the
                            // first mismatch and hides it.
                            for (Map.Entry<String, Object> truthEntry : constraint.mTruthMap.entrySet()) {
                                String key = truthEntry.getKey();
                                String constraintValue = constraint.mConstraintMap.get(key).toString();
                                Object truth = truthEntry.getValue();
                                shouldBeVisible = TextUtils.equals(constraintValue, truth.toString());
                                if (!shouldBeVisible) {
                                    //View should be visible if all the predicates are satisfied
                                    break;
                                }
                            }
                            ViewUtils.toggleVisibility(shouldBeVisible, target);
                        }
                    }
                }
            }
        }
    }

    //endregion

    //region UI

    @Override
    public void restoreFieldsFromDraft() {
        // Nothing is restored until both the view and the draft exist.
        if (!ensureView() || mDraft == null) {
            return;
        }

        // Captured before the name is filled, so it reflects the field's previous state.
        mFirstFieldWasEmpty = TextUtils.isEmpty(mNameEdit.getText());
        mNameEdit.setText(((Medication) mDraft).getName());

        mDosageEdit.setText(((Medication) mDraft).getDosage());
        mInstructionEdit.setText(((Medication) mDraft).getFrequency());
        mWhatIsForEdit.setText(((Medication) mDraft).getPurpose());

        mWhoPrescribeEdit.setText(((Medication) mDraft).getPrescribedBy());

        mWhereYouGetEdit.setText(((Medication) mDraft).getFilledBy());
        mPhoneEdit.setText(((Medication) mDraft).getFilledByPhone());

        mExpireOnPicker.setDate(((Medication) mDraft).getDrugExpiresOn());
        mStartOnPicker.setDate(((Medication) mDraft).getStartOn());
        mEndOnPicker.setDate(((Medication) mDraft).getEndOn());

        mNumberEdit.setText(((Medication) mDraft).getPrescriptionNumber());
        mPrescribedOnDatePicker.setDate(((Medication) mDraft).getPrescribedOn());

        mQuantityEdit.setText(((Medication) mDraft).getQuantity());
        mRefillLeftEdit.setText(((Medication) mDraft).getRefillsRemaining());
        mRefillExpireOnPicker.setDate(((Medication) mDraft).getRefillsExpireOn());
        mRefillOrderedOnPicker.setDate(((Medication) mDraft).getRefillsOrderedOn());
        mWhenLastFilledPicker.setDate(((Medication) mDraft).getLastFilledOn());
        mRemarksEdit.setText(((Medication) mDraft).getRemarks());

        mActiveCheck.setChecked(((Medication) mDraft).isActive());
        // Converts the draft's effective value back to a spinner label, the reverse of the
        // stringToBoolStringValue call in prepareDraftFromFields.
        mEffectiveSpinner.setSelection(Formatter.boolValueToString(getActivity(), ((Medication) mDraft).getEffective()));

        // Refreshes scan-status metadata, which decides the take-photos card in onMetadataLoaded.
        reloadMedicationScansStatus();

        // mNames is cleared before the collector runs because ContactNamesCollector only appends.
        // The suggestion lists are set when its ContentOperationEvent arrives.
        mNames.clear();
        long personId = ModuleUri.getPersonId(getUri());
        Content.get().edit().perform(CONTACTS_LOADER_ID, new ContactNamesCollector(this, personId), null);
        // Medication name suggestions come from a fixed resource list, not from contacts.
        mNameEdit.setItems(R.array.medications_autocomplete_list);

        ScrollView scrollView = mScrollRootView;
        ViewUtils.toggleVisibility(true, scrollView);

        // Locked medications get a header whose wording depends on whether the draft is active,
        // with the contact-pharmacist phrase bolded and made clickable.
        if (((Medication) mDraft).isLockedByPharmacy()) {
            mLockedHeaderDescription.setText(((Medication) mDraft).isActive()
                    ? R.string.module_medication_edit_locked_managed_by_cz
                    : R.string.module_medication_edit_locked_inactivated_by_cz);
            mLockedHeaderContactPharmacist.setText(((Medication) mDraft).isActive()
                    ? R.string.module_medication_edit_locked_active_contact_pharmacist
                    : R.string.module_medication_edit_locked_inactive_contact_pharmacist);

            mLockedHeaderContactPharmacist.boldify(mColorAccent, mContactPharmacistClickablePart);
            mLockedHeaderContactPharmacist.clickify(mColorAccent, true, mContactPharmacistClickListener,
                    mContactPharmacistClickablePart);
        }

        // The keyboard opens on the name field only when it was empty both before and after
        // restore, as with a fresh add draft. The flag is reset so this happens once.
        if (mFirstFieldWasEmpty && TextUtils.isEmpty(mNameEdit.getText())) {
            mFirstFieldWasEmpty = false;
            ViewGroupUtilsApi14.showKeyboardAndFocus(getContext(), mNameEdit);
        }
        // mScrollTo focuses the purpose or remarks field and opens the keyboard; any other value
        // does nothing.
        if (mParameters != null && !TextUtils.isEmpty(mParameters.mScrollTo)) {
            ComponentFormFieldMultilineLineSentence field = null;
            switch (mParameters.mScrollTo) {
                case "purpose":
                    field = mWhatIsForEdit;
                    break;
                case "remarks":
                    field = mRemarksEdit;
                    break;
            }

            // If the field has been found, display keyboard directly
            if (field != null) {
                ViewGroupUtilsApi14.showKeyboardAndFocus(getContext(), field);
            }
        }
    }

    @Override
    public boolean saveDraftToDatabase() {
        // Refuses a second save while one is running, returning false so the caller knows nothing
        // was started.
        if (mContent.edit().isPerforming(getDraftSaverId())) {
            return false;
        }

        // The store runs under the draft saver id, and its ContentOperationEvent leads to
        // onDraftSaved.
        showProgressDialog(false, getString(R.string.saving));
        // Save the current medication into DB.
        mContent.edit().perform(getDraftSaverId(), new StoreMedicationTask(getContext(), mPersonSelected, (Medication) mDraft), null);

        // Creates synthetic contacts for the prescriber as a doctor and for the pharmacy with its
        // phone, each queued with executeSerial.
        new CreateSyntheticsTask(getBaseActivity(), getUri(), ((Medication) mDraft).getPrescribedBy(), null, null, "doctor")
                .executeSerial();
        new CreateSyntheticsTask(getBaseActivity(), getUri(), ((Medication) mDraft).getFilledBy(), ((Medication) mDraft).getFilledBy(),
                ((Medication) mDraft).getFilledByPhone(), "pharmacy").executeSerial();

        return true;
    }

    @Override
    public void onDraftSaved(boolean success) {
        Uri moduleResultUri;

        if (success) {
            // An override URI wins. Otherwise an empty id marks a first save (state 4, the viewer)
            // and a present id an update (state 3). A failed save builds state 1, which gives a
            // null URI.
            if (mParameters != null && mParameters.mOverridenModuleResultUri != null) {
                moduleResultUri = mParameters.mOverridenModuleResultUri;
            } else if (TextUtils.isEmpty(((Medication) mDraft).getId())) {
                moduleResultUri = buildModuleResultUri(4);
            } else {
                moduleResultUri = buildModuleResultUri(3);
            }
        } else {
            moduleResultUri = buildModuleResultUri(1);
        }
        onDraftSaved(success, moduleResultUri);
    }

    @Override
    public void syncModule() {
        super.syncModule();

        // Runs the base sync first, then the module-specific sync call.
        sync(Integer.valueOf(33));
    }

    @Override
    public void logEntityAnalytics() {
        JSONObject params = new JSONObject();
        JSONArray reminderInfo = new JSONArray();
        Formatter.CZFormatter formatter = Formatter.CZFormatter.getInstance();
        // Each reminder adds one "time | recurrence" string; with zero reminders the array holds
        // just "No reminder".
        int reminderCount = ((Medication) mDraft).getReminders().size();

        try {
            for (MedicationReminder reminder : ((Medication) mDraft).getReminders()) {
                reminderInfo.put(String.format("%s | %s",
                        formatter.formatTimeFrom24H(reminder.getRemindAt()),
                        EventRecurrenceUtils.formatRRule(getBaseActivity(), reminder.getRRule())));
            }
            if (reminderCount == 0) {
                reminderInfo.put("No reminder");
            }

            params.put("Reminders count", reminderCount);
            params.put("Medication reminder", reminderInfo);

            // New items are logged as added, with their source taken from the URI. Edits are
            // logged as edited, with Editor set to User.
            String itemAction = mIsNewEntity ? "Item added" : "Item edited";
            params.put("Locked", ((Medication) mDraft).isLockedByPharmacy());

            if (!mIsNewEntity) {
                params.put("Editor", "User");
            } else {
                params.put("Source", ModuleUri.getSource(getUri()));
            }

            Analytics.getInstance().trackModuleEvent(itemAction, "Medication", params);
            if (mIsNewEntity) {
                // Only new medications increase the added-medications count in settings.
                mSettings.incrementMedAdded();
                if (Analytics.getInstance() == null) {
                    throw null;
                }
                if (mSettings.getNumMedsAdded() == 1 && Analytics.getInstance() == null) {
                    throw null;
                }
            }
        } catch (JSONException e) {
            //Ignored
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Choosing a pharmacy suggestion fills the phone only when the phone field is empty, so a
        // typed number is not replaced.
        if (TextUtils.isEmpty(mPhoneEdit.getTrimmedText())) {
            new AutofillPhoneTask(getBaseActivity(), getUri(), mPhoneEdit.getEditText(), mWhereYouGetEdit.getText())
                    .executeSerial();
        }
    }

    //endregion

    //region Events

    /**
     * The take-photos card (shown only while adding) opens the medication scanner for the same
     * person instead of the typed form.
     */
    public void onTakePhotosCardClicked() {
        mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                .forPerson(getUri())
                .on("medications")
                .build());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onMedicationStoreEvent(final ContentOperationEvent event) {
        // One subscriber handles two loaders: the draft saver result ends the save, and the
        // contacts result fills the suggestions.
        if (event.mLoaderId == getDraftSaverId()) {
            onDraftSaved(event.isSuccess());
        } else if (event.mLoaderId == CONTACTS_LOADER_ID) {
            // Suggestions are set only while the fragment is attached and has a view, since the
            // event may arrive after the view is gone.
            if (event.isSuccess() && mView != null && isAdded()) {
                String[] pharmaciesListArrays = getResources().getStringArray(R.array.medications_pharmacy_list);

                // The LinkedHashSet keeps contact names first and drops duplicates: names [A, B]
                // plus pharmacies [B, C] give [A, B, C]. The prescriber field gets the contact
                // names alone.
                Set<String> pharmaciesSet = new LinkedHashSet<>(mNames);
                pharmaciesSet.addAll(Arrays.asList(pharmaciesListArrays));
                mWhoPrescribeEdit.setItems(mNames);
                mWhereYouGetEdit.setItems(pharmaciesSet);
            }
        }
    }

    @Subscribe
    public void onMetadataLoaded(final RestoreContentEvent event) {
        // Ignored unless it is the scan-status load, the load succeeded and a person is selected.
        if (event.mLoaderId != METADATA_LOADER_ID || !CareDroidException.isSuccess(event.mResult) || mPersonSelected == null) {
            return;
        }

        mMetadata = (Metadata) event.mContent;
        if (mMetadata != null) {
            // The metadata value holds scan statuses keyed by person id; the entry for the
            // selected person decides visibility.
            HashMap statuses = ScanSessionTransfer.BelovedsScanStatus.deserialize(mMetadata.getValue());
            if (statuses != null) {
                ScanSessionTransfer.Status status = (ScanSessionTransfer.Status) statuses.get(mPersonSelected.getId());
                // The card shows only for an active scan session while adding, with the camera
                // available in both settings and Parameters, and not in the short editor. A
                // missing status hides it.
                ViewUtils.toggleVisibility(status != null && status.mActive
                        && ModuleUri.isActionAdd(getUri())
                        && !mSettings.isCameraNotAvailable()
                        && !isShortEditor()
                        && (mParameters == null || !mParameters.mCameraUnavailable), mTakePhotosBtonRoot);
            }
        }
    }

    @Subscribe
    public void onSyncMedicationScanStatusChanged(final ScansSessionSyncEvent event) {
        String tag = "onSyncMedicationScanStatusChanged(): event: " + event;
        // Only a finished (100) successful scan sync for the person on this screen reloads the
        // status.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            if (event.mLocalId == ModuleUri.getPersonId(getUri())) {
                reloadMedicationScansStatus();
            }
        }
    }

    //endregion

    //region Utils

    public final void reloadMedicationScansStatus() {
        try {
            // Skips a new restore while one for the same loader id is still loading, so repeated
            // calls do not stack queries.
            if (!Content.get().edit().isLoading(METADATA_LOADER_ID)) {
                MetadataDao dao = (MetadataDao) mContent.getBaseDao(Metadata.class);
                QueryBuilder builder = dao.queryBuilder();
                // Restores only metadata of type medication_scans_status; the result is delivered
                // to onMetadataLoaded under METADATA_LOADER_ID.
                builder.where().eq("type", "medication_scans_status");
                mContent.edit().restore(METADATA_LOADER_ID, Metadata.class, builder, null);
            }

        } catch (SQLException e) {
            // A query-building failure is reported, and the card keeps its current visibility.
            CareDroidBugReport.report("Failed to query metadata", e);
        }
    }

    /**
     * A task that store the given medication into persistence storage
     */
    public static class StoreMedicationTask implements RunnableExt {

        /**
         * A weak reference keeps the queued task from holding the context alive. If the context is
         * collected, alarm unregistering is skipped.
         */
        public final WeakReference<Context> mContextRef;
        public final Person mPerson;
        public final Medication mMedication;
        public final Content mContent;

        public StoreMedicationTask(final Context context, final Person person, final Medication medication) {
            mContextRef = new WeakReference<>(context);
            mPerson = person;
            mMedication = medication;
            // The Content instance is taken when the task is created, not when it runs.
            mContent = Content.get();
        }

        @Override
        public void run() {
            // Store Medication
            mContent.getSyncableDao(Medication.class, false).createOrUpdate(mMedication);
            // Stores first, then asks AlertManager to reschedule medication reminders so they
            // reflect the saved state.
            AlertManager.get().schedule(MedicationReminder.class);
            Context context = mContextRef.get();
            // For an inactive medication, each reminder's alarm is unregistered by its id.
            if (context != null && !mMedication.isActive()) {
                for (MedicationReminder medicationRemindersDraft : mMedication.getReminders()) {
                    AlarmManager.unregisterAlarm(context, MedicationReminder.class, medicationRemindersDraft.getId());
                }
            }
            // Notifies content observers last, after the row and its alarms are updated.
            mContent.getSyncableDao(Medication.class, true).notifyContentChanges();
        }
    }

    //endregion
}
