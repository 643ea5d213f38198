/*
 * Shows a person's profile (contact details, dossier fields, a completion ring on the avatar and a
 * wallet-card label) and keeps it current as data changes. onCurrentPersonLoaded rebuilds the
 * contact and dossier sections from code-built rows, using buildSection to create each row and
 * handleSection to fill it. A Dossier content observer, profile-sync events and the swipe refresh
 * all lead back to mUriLoader.restart, which reloads the person. Changing the avatar is a chain of
 * bus events: a picker result stores the file path, a restore of the contact by id follows, then a
 * store of the updated contact, then a sync for the person. An OrmLite query loader separately
 * checks whether the person has a photo-ID card.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.BaseCaseModelForEventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.IdCardDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.common.ProfileCompletion;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.helpers.AppHelper;

/**
 * Fragment that implements loader callbacks for the wallet-card query, a content observer for
 * Dossier changes, and a refresh listener for the pull-to-refresh gesture.
 */
@SuppressWarnings("UnusedDeclaration")
public class ProfileFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>, ContentObserver, SwipeRefreshLayout.OnRefreshListener {

    // region Injected
    @BindView(R.id.module_home_profile_viewer_content_scroll)
    public ScrollView mRootScrollContent;

    @BindView(R.id.module_home_profile_viewer_root)
    public FrameLayout mRootLayout;

    @BindView(R.id.module_home_profile_viewer_avatar)
    public AvatarProgressCircleView mAvatarView;

    @BindView(R.id.module_home_profile_viewer_percentage_complete)
    public ComponentSpannableTextView mPercentComplete;

    @BindView(R.id.profile_sticky_view_action_edit)
    public FloatingActionButton mContentEdit;

    @BindView(R.id.module_home_profile_viewer_dossier_faith_religion_root)
    public ViewGroup mFaithReligionRoot;
    @BindView(R.id.module_home_profile_viewer_faith_religion_value)
    public TextView  mFaithReligionTxt;

    @BindView(R.id.module_home_profile_viewer_contactname_root)
    public LinearLayout mContactNameSection;
    @BindView(R.id.module_home_profile_viewer_contactinfo_root)
    public LinearLayout mContactInfoSection;
    @BindView(R.id.module_home_profile_viewer_dossier_root)
    public LinearLayout mDossierSection;

    @BindView(R.id.module_home_profile_viewer_wallet_card_section_label)
    public TextView mWalletCardLabel;

    /**
     * Pull-to-refresh container around the scroll content; its spinner follows the sync bus
     * events.
     */
    @BindView(R.id.module_home_profile_viewer_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefresh;
    // endregion

    public static final String TAG = ProfileFragment.class.getCanonicalName();

    /**
     * Each id comes from TAG plus a distinct name, so the wallet loader, the avatar restore and
     * the avatar store can be told apart when their events come back on the shared bus.
     */
    public static final int WALLET_CARDS_LOADER_ID      = Authorities.createLoaderId(TAG, "walletCardsLoader");
    public static final int CONTACT_AVATAR_LOADER_ID    = Authorities.createLoaderId(TAG, "contactAvatarLoader");
    public static final int CONTACT_AVATAR_SAVER_ID     = Authorities.createLoaderId(TAG, "contactSaver");
    /**
     * Only checked in onContentRestored, where a successful operation with this id recreates the
     * activity.
     */
    public static final int CAREGIVER_SETTINGS_UPDATE_ID;

    static {
        CAREGIVER_SETTINGS_UPDATE_ID = Authorities.createLoaderId(ProfileFragment.TAG, "caregiver_setting.updater.id");
    }

    /**
     * Bundle keys for the two fields that must survive recreation while an avatar change is in
     * flight.
     */
    public static final String KEY_CURRENT_CONTACT_ID = Authorities.createKeyConst(TAG, "currentContactId");
    public static final String KEY_PICTURE_URL = Authorities.createKeyConst(TAG, "pictureUrl");

    /**
     * Starts as the fallback instance, so clicks made before onCreate never call through a null
     * callback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Pixel sizes of 16dp and 24dp, set in onCreate from the screen density.
     */
    public int mMargin16;
    public int mMargin24;

    public int mLightGray;
    public int mDarkGray;
    public int mPrimaryColor;

    public Contact mContact = null;
    public Dossier mDossier = null;

    public List<IdCard> mWalletCards;

    /**
     * Local id of the contact whose avatar gets replaced; set from the loaded person and restored
     * from saved state.
     */
    public long mCurrentContactId;

    /**
     * Path of the cropped image picked for the avatar, kept until the contact restore finishes and
     * the path is written into it.
     */
    public String mPictureUrl;

    /**
     * Collects the contact and dossier once both are loaded and gives the completion fraction
     * drawn on the avatar ring.
     */
    public ProfileCompletion mProfileCompletion = new ProfileCompletion();
    /**
     * Main-looper handler used to move observer callbacks onto the UI thread before views are
     * touched.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Observer key built from a fresh random UUID, so each instance registers under its own id;
     * the same id is used to register, to match callbacks and to unregister.
     */
    public int mDossierObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());


    /**
     * Creates the fragment and passes the module URI to setupInstance; getUri later reads the
     * person from it.
     */
    public static ProfileFragment newInstance(Uri moduleUri) {
        ProfileFragment ownerFragment = new ProfileFragment();
        setupInstance(ownerFragment, moduleUri, false);
        return ownerFragment;
    }



    ///////////////////
    /// FOR UI BUILD
    ///////////////////

    public View buildSection(int resIcon) {
        // Builds one empty row: a tinted icon on the left and a vertical holder on the right.
        // handleSection fills the holder later by finding it through the same generator key, so
        // the key strings here and there must match. With density 2.0, the row gets a 48px top
        // margin and the holder gets a 64px left margin (twice mMargin16).
        LinearLayout sectionRootView = new LinearLayout(getActivity());
        sectionRootView.setId(ViewIdGenerator.INSTANCE.getViewId("ProfileFragment.SECTION_VIEW_ID"));
        sectionRootView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, mMargin24, 0, 0);
        sectionRootView.setLayoutParams(params);

        ImageView iconView = new ImageView(getActivity());
        iconView.setId(ViewIdGenerator.INSTANCE.getViewId("ProfileFragment.SECTION_ICON_VIEW_ID"));
        iconView.setImageResource(resIcon);
        iconView.setColorFilter(mPrimaryColor);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sectionRootView.addView(iconView, params);

        LinearLayout infoHolderView = new LinearLayout(getActivity());
        infoHolderView.setId(ViewIdGenerator.INSTANCE.getViewId("ProfileFragment.SECTION_HOLDER_VIEW_ID"));
        infoHolderView.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(mMargin16 * 2, 0, 0, 0);
        sectionRootView.addView(infoHolderView, params);

        return sectionRootView;
    }

    /**
     * Plain entry: value plus an optional grey label under it, with link detection when linkMask
     * is above 0. When the value is empty, nothing is added.
     */
    public final void handleSection(View sectionView, String info, String labelNoFormat, int linkMask) {
        handleSection(sectionView, info, labelNoFormat, linkMask, null, null);
    }

    public final void handleSection(View sectionView, String info, String labelNoFormat, String labelFormat) {
        handleSection(sectionView, info, labelNoFormat, 0, labelFormat, null);
    }

    /**
     * Adds one value to a row's holder and sets the row's visibility. The same row can be given
     * several values, one per call, as the phone row is. With value "555-1234", label "Cell" and
     * PHONE_NUMBERS, it adds dark linked text with "Cell" in grey under it. With an empty value
     * and labelFormat "None", it adds only "None" in light grey. With an empty value and no
     * labelFormat, it adds nothing.
     */
    public final void handleSection(
            View sectionView, String info, String labelNoFormat, int linkMask,
            String labelFormat, ComponentSpannableTextView.ClickifyListener listener, String... links) {

        // The alternative text is used only when the value is empty and labelFormat is set; the
        // row counts as empty only when both are missing.
        boolean altInfo = TextUtils.isEmpty(info) && !TextUtils.isEmpty(labelFormat);
        boolean isInvisible = TextUtils.isEmpty(info) && !altInfo;
        // The lookup is limited to this row, so every row can use the same holder id without
        // conflict.
        ViewGroup infoHolder = sectionView.findViewById(ViewIdGenerator.INSTANCE.getViewId("ProfileFragment.SECTION_HOLDER_VIEW_ID"));
        LinearLayout.LayoutParams params = null;
        ComponentSpannableTextView txtView = null;

        if (!isInvisible) {
            if (altInfo)
                info = labelFormat;

            txtView = new ComponentSpannableTextView(getActivity());
            ViewGroupUtilsApi14.applyFont(getContext(), txtView);

            // A mask of 0 leaves the text plain. Any positive mask turns on auto-linking in the
            // primary color, and clicks are passed to the links.
            if (linkMask > 0) {
                txtView.setLinkTextColor(mPrimaryColor);
                txtView.setLinksClickable(true);
                txtView.setAutoLinkMask(linkMask);
                txtView.setDontConsumeClicks(false);
            }

            txtView.setText(info);
            txtView.setTextColor(altInfo ? mLightGray : mDarkGray);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            sectionView.setVisibility(View.VISIBLE);

            // Extra clickable spans are added only when both a listener and link strings are
            // given; neither overload above passes them.
            if (listener != null && links != null)
                txtView.clickify(mPrimaryColor, listener, links);
        }
        else {
            // An empty value hides the row only if earlier calls added nothing to it. For example,
            // if the cell number is empty the row is GONE, a home number then makes it VISIBLE,
            // and an empty work number leaves it VISIBLE because the holder already has children.
            sectionView.setVisibility(infoHolder.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        }

        if (txtView != null) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first value in a row gets no top gap and each later value gets 16dp, so stacked
            // entries such as several phone numbers are spaced apart.
            params.setMargins(0, infoHolder.getChildCount() > 0 ? mMargin16 : 0, 0, 0);
            infoHolder.addView(txtView, params);
            // The grey label goes under real values only; the alternative text is itself a label,
            // so it gets none.
            if (!altInfo && !TextUtils.isEmpty(labelNoFormat)) {
                TextView labelView = new TextView(getActivity());
                ViewGroupUtilsApi14.applyFont(getContext(), labelView);
                labelView.setText(labelNoFormat);
                labelView.setTextColor(mLightGray);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                infoHolder.addView(labelView, params);
            }
        }
    }






    ///////////////////////////////
    /// BASEFRAGMENT IMPLEMENTATION
    ///////////////////////////////

    @Override
    public int getLayoutId() {
        // Layout inflated by the base fragment; the bound views above come from it.
        return R.layout.fragment_module_home_profile_viewer;
    }

    @Override
    public boolean observeCurrentPerson() {
        // Opts in to onCurrentPersonLoaded, which delivers the person this fragment shows.
        return true;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }




    //////////////////////////////
    /// FRAGMENT LIFE CYCLE
    //////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the completion tracker once per fragment instance, before any person is marked.
        super.onCreate(savedInstanceState);
        mProfileCompletion.reset();
        // Converts dp to pixels with the screen density; at 3.0 the margins become 48px and 72px.
        float scale = getResources().getDisplayMetrics().density;
        mMargin16 =  (int) (16 * scale);
        mMargin24 =  (int) (24 * scale);

        mLightGray = ContextCompat.getColor(getContext(), R.color.color_on_surface_variant);
        mDarkGray = getContext().getColor(R.color.color_on_surface);
        mPrimaryColor = CareDroidTheme.getInstance().getColorPrimary();

        // The parent fragment must implement ModuleCallback, or this cast throws; a null parent
        // falls back to the default callback.
        ModuleCallback callback = (ModuleCallback) mParentFragment;
        mCallback = callback == null? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates and binds the layout, so the bound fields are usable only after
        // this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The edit button asks the host module to open the edit action for this person's "profile"
        // section.
        mContentEdit.setOnClickListener(v -> {
            mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                    .forPerson(getUri())
                    .on("profile")
                    .build());
        });

        // A new fragment starts with no contact and no picked image; after recreation, both values
        // come back so a pending avatar change can still finish.
        if (savedInstanceState == null) {
            mCurrentContactId = 0;
            mPictureUrl = null;
        }
        else {
            //Truly important to restore the contact id in order to save the correct medium avatar (if editing avatar).
            mCurrentContactId = savedInstanceState.getLong(KEY_CURRENT_CONTACT_ID);
            mPictureUrl = savedInstanceState.getString(KEY_PICTURE_URL);
        }

        // Initialize avatar view
        mAvatarView.setMarkerProgress(0);
        mAvatarView.setMarkerEnabled(false);
        mAvatarView.setProgress(0f);

        //Bind to Dossier Dao in order to refresh if a dossier is updated
        Content.get().getSyncableDao(Dossier.class, false).registerContentObserver(mDossierObserverId, this);

        mSwipeRefresh.setSwipeableChildren(mRootScrollContent);
        // Starts the spinner at the current sync state, so a sync already running when the view is
        // built is shown at once.
        mSwipeRefresh.setRefreshing(SyncService.isSyncing());
        // Registered after the view is built, so a refresh gesture can call UiUtils.fullSync only
        // once the view exists.
        mSwipeRefresh.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onCurrentPersonLoaded(@NonNull Person person) {
        // Each part is rebuilt only when present; if one is missing, its sections keep what an
        // earlier load put there.
        Contact contact = person.getContact();
        Dossier dossier = person.getDossier();

        //Basic contact
        if (contact != null) {
            mContact = contact;
            // Old rows are removed first, because each load adds new rows and reloads would
            // otherwise add them twice.
            mContactInfoSection.removeAllViews();
            mContactNameSection.removeAllViews();

            mCurrentContactId = contact.getLocalId();

            // Name text for when only one of full name and called-by is set: full name if present,
            // else called-by.
            String contactPerson = !TextUtils.isEmpty(contact.getFullName()) ?
                    contact.getFullName() : null;
            if (contactPerson != null && !TextUtils.isEmpty(contact.getCalledBy()))
                contactPerson = AppHelper.newBuilderTwoStrings(contactPerson, "\n").append(contact.getCalledBy()).toString();
            if (contactPerson == null)
                contactPerson = contact.getCalledBy();

            String phoneLabelCell = getString(R.string.module_home_profile_viewer_phone_section_label_cell);
            String phoneLabelHome = getString(R.string.module_home_profile_viewer_phone_section_label_home);
            String phoneLabelWork = getString(R.string.module_home_profile_viewer_phone_section_label_work);
            String phoneLabelFax = getString(R.string.module_home_profile_viewer_phone_section_label_fax);

            String emailLabelHome = getString(R.string.module_home_profile_viewer_email_section_label_home);
            String emailLabelWork = getString(R.string.module_home_profile_viewer_email_section_label_work);

            //Views
            View contactNameSection = buildSection(R.drawable.icon_profile);

            // With both names set, the full name is shown with the called-by name as the grey
            // label under it; otherwise the single available name is shown alone, or the row is
            // hidden when both are empty.
            if (!TextUtils.isEmpty(contact.getFullName()) && !TextUtils.isEmpty(contact.getCalledBy()))
                handleSection(contactNameSection, contact.getFullName(), contact.getCalledBy(), 0);
            else
                handleSection(contactNameSection, contactPerson, null, 0);
            mContactNameSection.addView(contactNameSection);

            View phoneSection = buildSection(R.drawable.icon_call);
            // The four phone numbers share one row and one icon; empty numbers are skipped and the
            // others stack with 16dp gaps.
            handleSection(phoneSection, contact.getPhoneNumberCell(), phoneLabelCell, Linkify.PHONE_NUMBERS);
            handleSection(phoneSection, contact.getPhoneNumberHome(), phoneLabelHome, Linkify.PHONE_NUMBERS);
            handleSection(phoneSection, contact.getPhoneNumberWork(), phoneLabelWork, Linkify.PHONE_NUMBERS);
            handleSection(phoneSection, contact.getPhoneNumberFax(), phoneLabelFax, Linkify.PHONE_NUMBERS);
            mContactInfoSection.addView(phoneSection);

            View emailSection = buildSection(R.drawable.icon_email);
            handleSection(emailSection, contact.getEmailAddressHome(), emailLabelHome, Linkify.EMAIL_ADDRESSES);
            handleSection(emailSection, contact.getEmailAddressWork(), emailLabelWork, Linkify.EMAIL_ADDRESSES);
            mContactInfoSection.addView(emailSection);

            View locationSection = buildSection(R.drawable.icon_location);
            // Location and website have no label, so only the linked value is shown, and the row
            // is hidden when it is empty.
            handleSection(locationSection, contact.getFormattedAddress(), null, Linkify.MAP_ADDRESSES);
            mContactInfoSection.addView(locationSection);

            View websitesection = buildSection(R.drawable.icon_website);
            handleSection(websitesection, contact.getWebsite(), null, Linkify.WEB_URLS);
            mContactInfoSection.addView(websitesection);
        }

        //Dossier Infos
        if (dossier != null) {
            mDossier = dossier;
            mDossierSection.removeAllViews();

            View bdaySection = buildSection(R.drawable.icon_birthday);
            // A birth-date error or an empty date string leads to the "no format" alternative
            // text; otherwise the server date becomes a local MM_DD_YYYY string.
            String birthDate = dossier.hasBirthDateError() || TextUtils.isEmpty(dossier.getBirthDateStr()) ?
                    null : DateUtils.parseServerDateToLocalDate(dossier.getBirthDateStr()).toString(DateUtils.MM_DD_YYYY);

            handleSection(bdaySection, birthDate,
                    getString(R.string.module_home_profile_viewer_birth_date_section_label_no_format),
                    getString(R.string.module_home_profile_viewer_birth_date_section_label));
            mDossierSection.addView(bdaySection);

            // The SSN row is built only when a value exists, so unlike the rows after it, it never
            // shows alternative text.
            if (!TextUtils.isEmpty(dossier.getSsn())) {
                View ssnSection = buildSection(R.drawable.icon_creditcard);
                handleSection(ssnSection, dossier.getSsn(),
                        getString(R.string.module_home_profile_viewer_ssn_section_label),
                        getString(R.string.module_home_profile_viewer_ssn_section_label));
                mDossierSection.addView(ssnSection);
            }

            // Blood type, allergies and conditions always get a row, with alternative text in
            // light grey when the value is empty.
            View bloodSection = buildSection(R.drawable.icon_blood_type);
            handleSection(bloodSection, dossier.getBloodType(),
                    getString(R.string.module_home_profile_viewer_blood_type_section_label),
                    getString(R.string.module_home_profile_viewer_blood_type_section_label));
            mDossierSection.addView(bloodSection);

            View algySection = buildSection(R.drawable.icon_warning);
            handleSection(algySection, dossier.getAllergies(),
                    getString(R.string.module_home_profile_viewer_allergies_section_label),
                    getString(R.string.module_home_profile_viewer_allergies_section_default));
            mDossierSection.addView(algySection);

            View medSection = buildSection(R.drawable.icon_conditions);
            handleSection(medSection, dossier.getConditions(),
                    getString(R.string.module_home_profile_viewer_medical_conditions_section_label),
                    getString(R.string.module_home_profile_viewer_medical_conditions_section_default));
            mDossierSection.addView(medSection);

            // Faith uses a static view from the layout, not a built row, so it is shown or hidden
            // directly.
            if (!TextUtils.isEmpty(dossier.getFaith())) {
                mFaithReligionRoot.setVisibility(View.VISIBLE);
                mFaithReligionTxt.setText(dossier.getFaith());
            } else
                mFaithReligionRoot.setVisibility(View.GONE);

        }

        //Completion data
        if (mContact != null && mDossier != null) {
            mProfileCompletion.mark(mContact);
            mProfileCompletion.mark(mDossier);

            float percentage = mProfileCompletion.getPercentage();
            // Rounds the fraction to a whole percent, for example 0.756 gives 75.6, which rounds
            // to "76%". The same string is then colored inside the sentence by spannify.
            String percentStr = String.valueOf(Math.round(percentage * 100)) + "%";

            mPercentComplete.setText(getString(R.string.module_home_profile_content_percent_complete, percentStr));
            mPercentComplete.spannify(mPrimaryColor, true, ForegroundColorSpan.class, null, Arrays.asList(percentStr));

            mAvatarView.load(mContact.getAvatarMedium(), person.getLocalId());
            // Resets the marker to 0 before the animation, so the ring fills from empty up to the
            // percentage each time it loads.
            mAvatarView.setMarkerProgress(0f);
            mAvatarView.animate(new AvatarProgressCircleView.FillRingUpdateListener(mAvatarView, percentage), null, 1,
                    ViewUtils.getLongAnimTimeCoeff(getActivity(), 2));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Starts the person load that ends in onCurrentPersonLoaded; the wallet-card query runs on
        // its own loader.
        mUriLoader.start();

        LoaderManager.getInstance(this).initLoader(WALLET_CARDS_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView and onActivityCreated set up, before the base class tears down
        // the view, so no loader result or dossier change arrives at a view that is gone.
        LoaderManager.getInstance(this).destroyLoader(WALLET_CARDS_LOADER_ID);
        Content.get().getSyncableDao(Dossier.class, false).unregisterContentObserver(mDossierObserverId);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the contact id and picked image path so the restore and store chain uses the right
        // contact after recreation.
        outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
        outState.putString(KEY_PICTURE_URL, mPictureUrl);
    }




    ///////////////////////
    // CONTENT OBSERVER IMPLEMENTATION
    ///////////////////////


    @Override
    public void onContentChanged(long contentId) {
        //Listens in case of dossier changed
        if (mDossierObserverId == contentId)
            mHandler.post(() -> {
                if (ensureView()) {
                    mUriLoader.restart();
                }
            });
    }






    ///////////////////
    /// LOADER CALLBACK IMPLEMENTATION
    ///////////////////

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Only WALLET_CARDS_LOADER_ID is handled; any other id returns null.
        OrmliteSessionListLoader result = null;

        if (id == WALLET_CARDS_LOADER_ID) {
            BaseDao dao = Content.get().getSyncableDao(IdCard.class, false);

            List<String> mandatoryLabels = new ArrayList<>();
            // The label list holds just the photo-ID label from CardsResolver, so only photo-ID
            // cards match.
            mandatoryLabels.add(new CardsResolver(getContext()).getLabel(CardsResolver.CARD_TYPE_PHOTO_ID));

            PreparedQuery query;
            try {
                // Matches cards owned by the URI's person, not deleted, whose label is in the
                // list. A query build failure is rethrown unchecked, as the loader cannot be
                // created without it.
                QueryBuilder<IdCard, Long> q_builder = ((IdCardDao) mContent.getBaseDao(IdCard.class)).queryBuilder();
                Where<IdCard, Long> where = q_builder.where();
                where.eq("person_local_id", ModuleUri.getPersonId(getUri()))
                        .and().eq("is_deleted", false)
                        .and().in("label", mandatoryLabels);
                query = q_builder.prepare();
            }
            catch (SQLException e) {
                throw new RuntimeException(e);
            }
            // Runs the prepared query through the IdCard DAO's session list loader; the result
            // arrives in onLoadFinished.
            result = dao.getSessionListLoader(getContext(), query,
                    true, SessionController.getInstance());
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == WALLET_CARDS_LOADER_ID) {
            // The raw result is treated as the card list; a null or empty list selects the label
            // text for having no photo ID.
            mWalletCards = (List<IdCard>) result.mRaw;
            mWalletCardLabel.setText((mWalletCards != null && !mWalletCards.isEmpty()) ?
                    R.string.module_home_profile_viewer_wallet_card_section_with_id_label :
                    R.string.module_home_profile_viewer_wallet_card_section_without_id_label);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {}





    //////////////////
    /// SYNC SPECIFIC
    //////////////////

    // region Callbacks
    @Override
    public void onRefresh() {
        // A pull gesture starts a full sync; the spinner is then driven by the SyncEvent handler
        // below.
        UiUtils.fullSync(requireContext());
    }

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // Progress 0 turns the spinner on and 100 turns it off; values in between leave it as it
        // is. A failed sync or a gone entity always turns it off.
        if (event.isSuccess() && !event.mIsEntityGone) {
            if (event.mProgress == 0) {
                mSwipeRefresh.setRefreshing(true);
            } else if (event.mProgress == 100) {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }
    }
    // endregion




    ///////////////////////
    ///// MEDIA MANAGEMENT
    ///////////////////////

    // region Callbacks
    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {

        // Picker events for other targets are ignored, so only pickers started with this TAG reach
        // the avatar flow.
        if (!event.matchTarget(TAG))
            return;

        if (event.mCancelled)
            hideProgressDialog();
        else {
            if (event.isProcessing()) {
                // The progress dialog opens only at processing step 0, so later progress events
                // don't open it again.
                if (event.mProcessing == 0) {
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            } else if (event.mProcessed) {
                hideProgressDialog();
                // first picker type: image
                switch (event.getType().ordinal()) {
                    case 0: {
                        try {
                            ResourceMediaImage image = (ResourceMediaImage) event.mResult;
                            // Continues only when a cropped file path exists on disk. The path is
                            // kept, then the contact is reloaded by id under
                            // CONTACT_AVATAR_LOADER_ID; onRestoreEvent picks it up from there. Any
                            // exception is reported and the avatar stays unchanged.
                            if (image != null && !TextUtils.isEmpty(image.mFileCropped)) {
                                File file = new File(image.mFileCropped);
                                if (file.exists()) {
                                    mPictureUrl = file.toString();
                                    QueryBuilder<Contact, Long> q_builder = mContent.getBaseDao(Contact.class).queryBuilder();
                                    q_builder.where().idEq(mCurrentContactId);
                                    mContent.edit().restore(CONTACT_AVATAR_LOADER_ID, Contact.class, q_builder, null);
                                }
                            }
                        } catch (Exception e) {
                            CareDroidBugReport.report(e);
                        }
                    }
                    break;
                }
            } else if (event.mFailed) {
                // A failure shows the picker's error text as an alert toast and closes the dialog.
                CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()),
                        CareDroidToast.Style.ALERT, 0);
                hideProgressDialog();
            }
        }
    }

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        // Acts only on a successful restore with the avatar loader id, so restores run by other
        // screens on the bus are ignored.
        boolean isSuccess = event.mLoaderId == CONTACT_AVATAR_LOADER_ID && CareAppException.isSuccess(event.mResult);
        BaseCaseModelForEventProvider result = event.mContent;

        if (isSuccess && result != null) {
            // Saving the changes
            Contact contact = (Contact) result;
            // Sets the new path from mPictureUrl on the restored contact and marks the avatar as
            // changed before storing it under the saver id.
            contact.setAvatarMedium(mPictureUrl);
            contact.setAvatarHasChanged(true);
            mContent.edit().store(CONTACT_AVATAR_SAVER_ID, Contact.class, contact);
        }
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        // Once the updated contact is stored, a sync is started for the URI's person, passing a
        // single-element type array.
        if (event.mLoaderId == CONTACT_AVATAR_SAVER_ID) {
            UiUtils.sync(this.getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{9});
        }
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        if (event != null && CAREGIVER_SETTINGS_UPDATE_ID == event.mLoaderId) {
            if (event.isSuccess()) {
                // A successful caregiver-settings operation rebuilds the whole activity, so every
                // screen reloads.
                getActivity().recreate();//Reset Activity
            }
        }
    }
    // endregion



    @Subscribe
    public void onProfileSynced(ProfilesSyncEvent event) {
        // Reloads only when the view exists, the sync has reached 100, it succeeded, and it
        // concerns the person in this fragment's URI; other people's syncs are ignored.
        if (ensureView() && event.mProgress == 100
                && CareDroidException.isSuccess(event.mResult) && event.mBelovedId == ModuleUri.getPersonId(getUri()))

            mUriLoader.restart();
    }
}
