/*
 * Shows one day of a person's medication adherence as a list of buckets. onCreate reads the day
 * from the URI's bundle argument and prepares the query for that day's events, and
 * onActivityCreated starts the loader that runs it. The loader's post-processor yields an
 * AdherenceResolver, which onLoadFinished stores before calling refreshUi to rebuild the buckets,
 * hint, empty state and missed-dose bar. Item callbacks either restart the loader or recompute the
 * resolver's cached counts in memory, and bus sync events restart the loader. onCreate must run
 * first, because it sets the query and loader id that the loader uses.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteractionFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import com.evvinex.caredroid.pods.showcaseview.target.ViewTarget;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;

import app.helpers.AppHelper;

/**
 * Fragment displayed when a user drills into a specific day; the adherence buckets of that day are shown in a list.
 */
public class AdherenceDayFragment  extends AdherenceInteractionFragment implements
        LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = AdherenceDayFragment.class.getSimpleName();
    /**
     * Format pattern whose %d is filled with the person id in showcaseEditButton, giving each
     * person a separate single-shot token.
     */
    public static final String SHOWCASE_SINGLE_SHOT_ID_PREFIX = Authorities.createTokenConst(TAG, "showcaseEditButton.%d");

    /**
     * Key of the bundle argument in the module URI that carries the day as a serializable
     * DateTime; the pager adapter writes it and onCreate reads it.
     */
    public static final String KEY_DATE = Authorities.createKeyConst(TAG, "date");

    /* UI Elements */
    @BindView(R.id.component_swiperefreshlayout)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    @BindView(R.id.fragment_module_adherence_day_list)
    public DelegateNonScrollEventListView mListView;
    @BindView(R.id.fragment_module_adherence_day_empty)
    public TextView mEmptyState;
    @BindView(R.id.fragment_module_adherence_day_no_reminders_hint)
    public ComponentSpannableTextView mNoRemindersHint;
    @BindView(R.id.fragment_module_adherence_day_doses_missed)
    public TextView mAdherenceDosesMissed;
    @BindView(R.id.fragment_module_adherence_day_button_take_all)
    public PillButton mTakeAllMissedDoses;

    /* Objects */
    public BaseScrollableContainer mScrollableContainer;
    /**
     * Built in onCreate and handed to the loader unchanged; it stays null if building the query
     * threw.
     */
    public PreparedQuery<AdherenceEvent> mAdherenceEventsPreparedQuery;
    /**
     * Replaced by the loader's post-process result on every usable load, so the instance created
     * in onCreate only serves until the first load finishes.
     */
    public AdherenceResolver mAdherenceResolver;
    /**
     * Starts as FALLBACK so onDestroyView can call it without a null check when the parent
     * fragment does not implement the callback.
     */
    public AdherenceAnalyticsCallback mAdherenceAnalyticsCallback = AdherenceAnalyticsCallback.FALLBACK;

    /**
     * Set once a showcase is built; both checks in showcaseEditButton use it to stop a second one
     * being built in this fragment.
     */
    public ShowcaseView mShowcaseView;

    /* Data */
    public DateTime mDate;
    public LocalDate mLocalDate;
    /**
     * Timestamp of the bucket to scroll to on the next refreshUi; item callbacks set it and
     * refreshUi clears it after use.
     */
    public String mScrollToTimestamp;
    public boolean mIsFutureDay;
    public boolean mIsToday;
    /**
     * Built from a random UUID, so the id differs between instances of this fragment.
     */
    public int mAdherenceLoaderId;

    /**
     * Adherence module settings
     */
    public AdherenceLocalSettings mSettings;
    /**
     * Theme primary colour, used to bold the clickable part of the no-reminders hint and make it
     * clickable.
     */
    public int mColorPrimary;

    // Hide Taken Medication Buttons
    public Map<String, Boolean> mHideTakenDosesMap = new HashMap<>();

    /**
     * Creates a new {@link AdherenceDayFragment} instance for the provided {@link ModuleUri}
     * @param uri - a {@link ModuleUri}
     * @return new {@link AdherenceDayFragment} instance
     */
    public static AdherenceDayFragment newInstance(Uri uri) {
        final AdherenceDayFragment fragment = new AdherenceDayFragment();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_adherence_day;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public boolean onBackButtonPressed() {
        // The back press is consumed only when a showcase exists and hide() returns true;
        // otherwise false leaves back handling to the caller.
        return mShowcaseView != null && mShowcaseView.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The date is read before super.onCreate, and a missing argument fails fast with
        // IllegalArgumentException.
        Bundle dateArgument = ModuleUri.getBundleArgument(getUri(), KEY_DATE);
        mDate = (DateTime) (dateArgument != null ? dateArgument.get(ModuleUri.KEY_BUNDLE_SERIALIZABLE_ARGUMENT) : null);
        if (mDate == null) throw new IllegalArgumentException("You should provide the datetime as a serializable argument (key: " + KEY_DATE + ")");

        super.onCreate(savedInstanceState);

        mAdherenceResolver = new AdherenceResolver();
        mLocalDate = mDate.toLocalDate();
        mIsFutureDay = DateUtils.isFutureDay(mDate);
        mIsToday = DateUtils.isToday(mDate);

        mAdherenceLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());

        if (mParentFragment instanceof AdherenceAnalyticsCallback) {
            mAdherenceAnalyticsCallback = (AdherenceAnalyticsCallback) mParentFragment;
        }

        // Cast assumes the "adherence" module settings object is an AdherenceLocalSettings.
        mSettings = (AdherenceLocalSettings) AppHelper.moduleSettingsFor("adherence");
        mColorPrimary = CareDroidTheme.getInstance().getColorPrimary();

        // Prepare our database request
        PreparedQuery<AdherenceEvent> preparedQuery = null;
        try {
            // The query keeps events whose time_stamp is at or after the start of the day and
            // strictly before the end of the day.
            String timeStampFrom = DateUtils.getTimestampAtStartOfDay(mDate);
            String timeStampTo = DateUtils.getDateTimeAtEndOfDay(mDate).toString(ISODateTimeFormat.dateTimeNoMillis());
            //@formatter:off
            preparedQuery = Content.get().getBaseDao(AdherenceEvent.class).queryBuilder()
                    .where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and().eq("is_deleted", false)
                    .and().ge("time_stamp", timeStampFrom)
                    .and().lt("time_stamp", timeStampTo)
                    .prepare();
            //@formatter:on
        } catch (Exception e) {
        }

        // Null here if any step of building the query threw.
        mAdherenceEventsPreparedQuery = preparedQuery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The list only forwards its non-scroll events when the parent provides a listener.
        if (mParentFragment instanceof NonScrollableEventListener.Provider) {
            NonScrollableEventListener.Provider provider = (NonScrollableEventListener.Provider) mParentFragment;
            mListView.setNonScrollableEventListener(provider.getNonScrollableEventListener());
        }

        mScrollableContainer = new ListViewScrollableContainer();
        // Wraps the list so getScrollableContainer can hand it to the base class.
        mScrollableContainer.mScrollableView = mListView;

        // Swipe to Refresh
        mSwipeRefreshLayout.setLocked(true);// Force no pulling
        // Pulling is locked, so the spinner only reflects sync state, and a refresh gesture just
        // stops it.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing()); // refreshing when syncing has started
        mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.setRefreshing(false));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adherence loader is initialised after the URI loader starts; onCreateLoader answers
        // only this fragment's id.
        mUriLoader.start();
        getLoaderManager().initLoader(mAdherenceLoaderId, null, this);
    }

    @Override
    public void onDestroyView() {
        // Reports this visit's edits to analytics, then clears the interaction's marked sets and
        // counter so the next view of the day starts from zero.
        AdherenceInteraction interaction = mAdherenceInteraction;
        //send analytics trigger
        mAdherenceAnalyticsCallback.onUpdateAdherenceAnalyticsProperties(mLocalDate, interaction.getItemEditedProperties(mAdherenceResolver, null));
        interaction.mScheduledDatapointsMarked.clear();
        interaction.mScheduledDatapointsUnmarked.clear();
        interaction.mSyncedAsDirectedMarked.clear();
        interaction.mSyncedAsDirectedUnmarked.clear();
        interaction.mNewAsDirectedMarked = 0;
        getLoaderManager().destroyLoader(mAdherenceLoaderId);
        super.onDestroyView();
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        // Any other id gets null, so this fragment only creates its own adherence loader.
        if(id == mAdherenceLoaderId) {
            loader = Content.get().getSyncableDao(AdherenceEvent.class, false).
                    getSessionListLoader(getContext(), mAdherenceEventsPreparedQuery, false,
                            new AdherenceLoaderPostProcessor(getUri(), mDate), SessionController.getInstance());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        if (loader.getId() == mAdherenceLoaderId) {
            // A result is ignored when the view is gone or the post-processor produced nothing,
            // and the previous resolver stays in use.
            if (ensureView() && data != null && data.mPostProcessResult != null) {
                mAdherenceResolver = (AdherenceResolver) data.mPostProcessResult;
                refreshUi();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    public final void reloadAdherenceData() {
        Loader<LoaderResult> loader = getLoaderManager().getLoader(mAdherenceLoaderId);
        // Restarts only an existing, non-reset loader, so a call before initLoader or after
        // destroyLoader does nothing.
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(mAdherenceLoaderId, null, this);
        }
    }

    public final void refreshUi() {
        final ArrayList<AdherenceBucket> buckets = new ArrayList<>();

        // Handle No Reminders hint -- show it if there are no scheduled reminders and we haven't dismissed this yet
        final boolean hasScheduledReminders = mAdherenceResolver.mHasScheduledMeds;
        // The hint is only for today with no scheduled medications, and only while the
        // "showRemindersHint" preference is true; clicking it hides it and stores false.
        boolean noRemindersHintVisible = mIsToday && !hasScheduledReminders;
        if (noRemindersHintVisible) {
            SharedPreferences preferences = mSettings.mPreferences;
            if (preferences.getBoolean("showRemindersHint", false)) {
                mNoRemindersHint.setVisibility(View.VISIBLE);

                String hintTxt = getString(R.string.module_adherence_day_no_reminders_hint_txt_clickable_part);
                mNoRemindersHint.boldify(mColorPrimary, hintTxt);
                mNoRemindersHint.clickify(mColorPrimary, true, (view, position, text) -> {
                    mNoRemindersHint.setVisibility(View.GONE);
                    // save the setting - so that we don't show this again
                    mSettings.mPreferences.edit().putBoolean("showRemindersHint", false).apply();
                }, hintTxt);
            }
        } else {
            mNoRemindersHint.setVisibility(View.GONE);
        }

        // add the buckets of the day: scheduled ones only for a future day, otherwise scheduled and as directed
        if (mIsFutureDay) {
            buckets.addAll(mAdherenceResolver.getScheduledAdherenceAdapterItems(mLocalDate));
        } else {
            LocalDate date = mDate.toLocalDate();
            buckets.addAll(mAdherenceResolver.getScheduledAdherenceAdapterItems(date));
            if (!mAdherenceResolver.mAsDirectedMedications.isEmpty()) {
                // bucket type 2: as directed medications
                AdherenceBucket asDirectedBucket = new AdherenceBucket();
                asDirectedBucket.mType = 2;
                asDirectedBucket.mDateTimeZone = mAdherenceResolver.mDateTimeZone;
                asDirectedBucket.mMedications = mAdherenceResolver.mAsDirectedMedications;
                asDirectedBucket.mMedicationMap = mAdherenceResolver.mMedicationMap;
                buckets.add(asDirectedBucket);
            }
            // set the hide button displayed or hidden
            for (AdherenceBucket eventBucket : buckets) {
                // bucket type 1: adherence events
                if (eventBucket.mType == 1) {
                    // Null means this bucket timestamp has not been seen since the fragment was
                    // created.
                    Boolean hidden = mHideTakenDosesMap.get(eventBucket.mTimestamp);
                    // initialization - hidden by default only for a past, fully taken bucket of today
                    if (hidden == null) {
                        // Example: today, a bucket that is neither current nor future and has
                        // every dose taken starts hidden; on a past day mIsToday is false, so it
                        // starts shown.
                        boolean bucketHiddenByDefault = mIsToday && !eventBucket.mIsCurrent && !eventBucket.mIsFuture && eventBucket.isAllDosesTaken();
                        hidden = bucketHiddenByDefault;
                        mHideTakenDosesMap.put(eventBucket.mTimestamp, hidden);
                    } else {
                        // the bucket we scroll to is shown
                        if(TextUtils.equals(eventBucket.mTimestamp, mScrollToTimestamp)) {
                            // The scroll target is shown for this refresh only; the stored map
                            // value is left unchanged.
                            hidden = false;
                        }
                    }

                    // the show / hide button is only offered today for a fully taken bucket
                    eventBucket.mShowHideButtonVisible = eventBucket.isAllDosesTaken() && mIsToday;
                    eventBucket.mHideTaken = hidden;
                }
            }
        }

        // Update the list
        mAdherenceBucketsAdapter.mItems = buckets;
        // The whole list is replaced on every refresh rather than updated item by item.
        mAdherenceBucketsAdapter.notifyDataSetChanged();


        // Handle smooth scroll to timestamp - only if a bucket with it exists
        if (!TextUtils.isEmpty(mScrollToTimestamp)) {
            for (int i = 0; i < buckets.size(); i++) {
                AdherenceBucket eventBucket = buckets.get(i);
                if (TextUtils.equals(eventBucket.mTimestamp, mScrollToTimestamp)) {
                    mListView.smoothScrollToPosition(i);
                    showcaseEditButton();
                    break;
                }
            }
            mScrollToTimestamp = null;
        }

        // Show / hide empty
        mEmptyState.setText(mIsFutureDay ? R.string.module_adherence_day_empty_no_scheduled_title : R.string.module_adherence_day_empty_no_history_title);
        // INVISIBLE rather than GONE keeps the layout space of the view being hidden.
        mEmptyState.setVisibility(buckets.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(buckets.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // Finally update the missed doses bar
        AdherenceResolver.DoseCounts counts = mAdherenceResolver.mCachedDayDoseCounts.get(mDate.toLocalDate());

         int dosesMissed = counts != null ? counts.mDosesMissed : 0;
        // The bar is hidden on future days; exactly 1 missed dose uses the singular string, and 3
        // uses the plural string with 3 filled in.
        if (!mIsFutureDay && dosesMissed > 0) {
            mAdherenceDosesMissed.setVisibility(View.VISIBLE);
            if (dosesMissed == 1) {
                mAdherenceDosesMissed.setText(getString(R.string.module_adherence_day_single_dose_missed));
            } else {
                mAdherenceDosesMissed.setText(getString(R.string.module_adherence_day_doses_missed, dosesMissed));
            }
        } else {
            mAdherenceDosesMissed.setVisibility(View.GONE);
        }

        // Take-all is offered only for a past day with missed doses, so it never shows for today
        // or a future day.
        mTakeAllMissedDoses.setVisibility(DateUtils.isPastDay(mDate) && dosesMissed > 0 ? View.VISIBLE : View.GONE);
    }

    // region: AdherenceItemView Listener

    @Override
    public void onAdherenceDetailsChanged(String scrollToTimeStamp, AdherenceDataPoint adherenceDataPoint, boolean needsCallToServer) {
        mScrollToTimestamp = scrollToTimeStamp;

        // Server-backed changes restart the loader; other changes are recomputed from the
        // resolver's in-memory data.
        if (needsCallToServer) {
            reloadAdherenceData();
        } else {
            recalculateDosesAndRefreshUi();
        }
    }

    @Override
    public void onAsDirectedDatapointCreated(final String scrollToTimeStamp) {
        // Counts as-directed datapoints created during this visit; onDestroyView reports it to
        // analytics and then resets it.
        mAdherenceInteraction.mNewAsDirectedMarked++;
        mScrollToTimestamp = scrollToTimeStamp;
        reloadAdherenceData();
    }

    @Override
    public void onShowHideTakenButtonClicked(AdherenceBucket bucket, boolean hidden) {
        // The clicked state is inverted and stored, e.g. hidden true stores false and the bucket's
        // taken doses reappear on refresh.
        mHideTakenDosesMap.put(bucket.mTimestamp, !hidden);
        // No need to reload the data
        recalculateDosesAndRefreshUi();
    }

    /**
     * Method used to recalculate the doses and update the UI
     */
    public final void recalculateDosesAndRefreshUi() {
        // Recomputes the day's dose counts, its as-needed taken count and the counts for its month
        // into the resolver's caches, then refreshes; refreshUi reads the day cache for the
        // missed-dose bar.
        LocalDate date = mDate.toLocalDate();
        AdherenceResolver.DoseCounts doseCounts = mAdherenceResolver.getDoseCounts(date, date, mAdherenceResolver.getTimeAtEndOfDay());
        mAdherenceResolver.mCachedDayDoseCounts.put(date, doseCounts);
        int asNeededTaken = mAdherenceResolver.calculateDoses(date, date, mAdherenceResolver.getTimeAtEndOfDay(), true).mDosesTaken;
        mAdherenceResolver.mCachedDayAsNeededTakenCounts.put(date, asNeededTaken);
        // Month counts are keyed by the month's first day, so any day of a month updates the same
        // entry.
        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(date);
        mAdherenceResolver.mCachedMonthDoseCounts.put(firstDayOfMonth, mAdherenceResolver.getDoseCountsMonthOf(date));
        refreshUi();
    }

    @Override
    public void onScheduledInfoClicked(final AdherenceBucket bucket, final AdherenceDataPoint dataPoint, final Medication medication) {
        super.onScheduledInfoClicked(bucket, dataPoint, medication);
        // Opening medication info dismisses a visible edit-button showcase.
        if (mShowcaseView != null) {
            mShowcaseView.hide();
        }
    }

    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent event) {
        if (ensureView()) {
            // Progress 100 means the sync is done: the spinner stops and data reloads; any other
            // value shows the spinner.
            if (event.mProgress == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
                //reload data on adherence sync event
                reloadAdherenceData();
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    @Subscribe
    public void onMedicationsSynced(MedicationsSyncEvent event) {
        if (ensureView()) {
            // Only a completed medication sync reloads, since medication edits change the day's
            // buckets.
            if(event.mProgress == 100) {
                //we need to reload our data since meds can be edited
                reloadAdherenceData();
            }
        }
    }

    /*
     * Show edit button explanation for the first visible medication edit button for this patient.
     */
    public final void showcaseEditButton() {

        // Checked again inside the runnable, because the view or another showcase may change
        // during the delay.
        if(ensureView() && mShowcaseView == null) {

            // Wait for layout pass
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ensureView() && mShowcaseView == null) {
                        //find the first visible view of our adherence info icon and wrap it in a showcase view
                        for(int i = 0; i < mListView.getChildCount(); i++) {
                            // Rows are scanned in order and each row's medication views within it,
                            // so the first shown info button becomes the target.
                            StaticListView medsListView = mListView.getChildAt(i).findViewById(R.id.list_item_adherence_event_meds);
                            boolean showcaseShown = false;
                            //iterate the med list
                            for(int j = 0; j < medsListView.getChildCount(); j++) {
                                View medication = medsListView.getChildAt(j);
                                View editButton = medication.findViewById(R.id.adherence_med_info);
                                if (editButton.isShown()) {
                                    ShowcaseView.Builder builder = new ShowcaseView.Builder(getActivity());
                                    builder.mShowcaseView.setTarget(new ViewTarget(editButton));
                                    long delay = ViewUtils.getMediumAnimTime(getActivity());
                                    builder.mShowcaseView.setDelay(delay);
                                    final String token = String.format(SHOWCASE_SINGLE_SHOT_ID_PREFIX, ModuleUri.getPersonId(getUri()));
                                    // The per-person token lets the showcase library show this
                                    // explanation only once for that person.
                                    builder.singleShot(token);//prevents future showings
                                    builder.mShowcaseView.setContentText(R.string.module_adherence_edit_icon_showcase);

                                    // Storing the view blocks further showcases here and lets back
                                    // presses and info clicks hide it.
                                    mShowcaseView = builder.build();
                                    mShowcaseView.show();
                                    showcaseShown = true;
                                    break;
                                }
                            }

                            if(showcaseShown) {
                                break;//exit
                            }
                        }
                    }
                }
            }, 500);


        }
    }

    // endregion: AdherenceItemView Listener
}
