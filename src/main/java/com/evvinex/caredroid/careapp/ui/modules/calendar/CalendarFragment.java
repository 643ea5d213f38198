/*
 * Hosts the calendar module screen. A view-type spinner switches one child placeholder between
 * month, week, day and agenda fragments, and events from the shared CalendarController become day
 * navigation or create, edit and view actions, which go to the parent's ModuleCallback. It also
 * keeps a window of dates, mOldestQuery to mNewestQuery, for which syncs count as already
 * requested. When the visible range leaves that window while online, a sync for a wider range is
 * requested; if a sync is already running, the range is queued and replayed from onSyncChanged
 * once that sync reaches 100. The window starts at sixty days either side of today and is then
 * replaced or narrowed from stored "calendar_query" metadata. Filter, create-event and empty-state
 * dialogs live in the child fragment manager, are found again by tag after recreation, get their
 * callbacks in onCreateView and lose them in onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CreateEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaListView;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day.DayFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthListView;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.SimpleDayPickerFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.AppHelper;

/**
 * Acts as its own listener for the view spinner, the today and filter buttons, and the filter and
 * empty-state dialogs.
 */
public class CalendarFragment extends CalendarDeleteManagerFragment implements ModuleCallback, AdapterView.OnItemSelectedListener, View.OnClickListener, EventFilterDialogFragment.Callback, EmptyStateDialogFragment.Callback {
    public static final String TAG = CalendarFragment.class.getSimpleName();
    /**
     * Tags the metadata restore so onRestoreEvent can tell its result apart from other
     * RestoreContentEvents on the bus.
     */
    public static final int METADATA_LOADER_ID = Authorities.createLoaderId(TAG, "metadata_loader");

    public static final String FRAG_TAG_CREATE_EVENT = Authorities.createKeyConst(TAG, "fragmentTagCreateEvent");
    public static final String FRAG_TAG_FILTER_EVENT = Authorities.createKeyConst(TAG, "fragmentTagFilterEvent");
    public static final String FRAG_TAG_EMPTY_STATE = Authorities.createKeyConst(TAG, "fragmentTagEmptyState");
    /**
     * These keys are written in onSaveInstanceState and read back in onCreateView; the view type
     * is stored as a ViewType ordinal, so reordering that enum would restore the wrong view.
     */
    public static final String KEY_FILTER_EVENT_STATE = Authorities.createKeyConst(TAG, "filterEventState");
    public static final String KEY_VIEW_TYPE = Authorities.createKeyConst(TAG, "viewType");
    public static final String KEY_VIEW_DATE = Authorities.createKeyConst(TAG, "viewDate");

    /**
     * Starts as the shared fallback and is replaced in onCreate by the parent fragment when there
     * is one; every module action from this screen is forwarded through it.
     */
    public ModuleCallback mCallback = CalendarFragment.Fallback.INSTANCE;
    /**
     * Stays at the invalid id until onCurrentPersonLoaded sets it for a single-person URI;
     * onRestoreEvent uses it as the key into the stored query map.
     */
    public String mPersonId = BaseCachedModel.INVALID_SERVER_ID;
    @BindView(R.id.module_calendar_toolbar)
    public Toolbar mToolbar;

    /**
     * The child currently in the placeholder; shouldShowFragment compares against it by identity,
     * and onBackButtonPressed compares it with the month fragment.
     */
    public Fragment mCurrentFragment;
    public MonthByWeekFragment mMonthByWeekFragment;
    public DayFragment mDayFragment;
    public DayFragment mWeekFragment;
    public AgendaFragment mAgendaFragment;

    public SpinnerPatch mCalendarViewSelector;
    public CalendarViewSelectorAdapter mSelectorAdapter;
    public CreateEventDialogFragment mCreateEventDialogFragment;
    public EmptyStateDialogFragment mEmptyStateDialogFragment;
    public EventFilterDialogFragment mEventFilterDialog;
    /**
     * Updated by setSelection whenever a view is shown and saved by ordinal on rotation.
     */
    public CalendarViewSelectorAdapter.ViewType mCurrentViewType = CalendarViewSelectorAdapter.ViewType.MONTH;
    public EventFilterDialogFragment.State mEventFilterState;
    public CalendarLocalSettings mSettings;

    /**
     * Visible ranges that could not be resolved because a sync was running, stored by putQuery as
     * "start,end" strings; onSyncChanged takes one per finished sync.
     */
    public ConcurrentLinkedQueue<String> mRangeQueries;
    /**
     * Bounds of the date window already covered by sync requests, compared as Julian days;
     * resolveRangeLimits widens them and onRestoreEvent replaces or narrows them.
     */
    public Time mOldestQuery;
    public Time mNewestQuery;

    public SwipeRefreshLayoutExt mSwipeRefreshLayout;


    public static CalendarFragment newInstance(Uri uri) {
        final CalendarFragment fragment = new CalendarFragment();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_calendar;
    }

    @Override
    public long getSupportedEventTypes() {
        return 383L;
    }

    /**
     * True for a missing fragment, so the caller goes on to create one, and for a fragment not
     * currently shown; selecting the view already on screen therefore does nothing.
     */
    public final boolean shouldShowFragment(Fragment fragment) {
        return (fragment == null) || (mCurrentFragment != fragment);
    }

    /**
     * The previous child is detached first, and only a fragment not yet added is placed into the
     * placeholder and pushed on the back stack. mCurrentFragment is updated in every case before
     * the commit.
     */
    public final void doFragmentTransaction(FragmentTransaction fragmentTransaction, Fragment fragment, String tag) {
        if ((mCurrentFragment != null) && mCurrentFragment.isAdded()) {
            fragmentTransaction.detach(mCurrentFragment);
        }
        if (!fragment.isAdded()) {
            fragmentTransaction.replace(R.id.module_calendar_view_placeholder, fragment, tag);
            fragmentTransaction.attach(fragment);
            fragmentTransaction.addToBackStack(null);
        }
        mCurrentFragment = fragment;
        BaseActivity.commitSafely(getBaseActivity(), fragmentTransaction);
    }

    /**
     * Dispatches CalendarController events by type; any type not matched here goes to the
     * superclass.
     */
    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType == 256L) {
            AppHelper.newStringBuilder("event.selectedTime = ").append(event.selectedTime).toString();
            if (event.selectedTime != null) {
                // The adapter's view type is read before its date changes and written back after,
                // so the spinner keeps its current mode while showing the new date; the month
                // fragment's selected day follows the same time, normalized.
                CalendarViewSelectorAdapter.ViewType viewType = mSelectorAdapter.mViewType;
                mSelectorAdapter.mCurrent.set(event.selectedTime);
                mSelectorAdapter.mViewType = viewType;
                mSelectorAdapter.notifyDataSetChanged();
                if (mMonthByWeekFragment != null) {
                    mMonthByWeekFragment.mSelectedDay.set(event.selectedTime);
                    mMonthByWeekFragment.mSelectedDay.normalize(true);
                }
            }
            // If the calendar is aware of having range limits (in the case of MonthByWeekFragment for example)
            if ((event.mFlags & 0x10L) != 0L) {
                resolveRangeLimits(event.startTime, event.endTime);
            }
        } else if ((event.eventType == 64L) && ((event.mFlags & 1L) != 0L) && (event.viewType == 0)) {
            showDay(event.startTime.toMillis(true));
        } else if ((event.eventType == 64L) && (event.viewType != 1)) {
            showDay(event.startTime.toMillis(true));
        } else if (event.eventType == 1L) {
            // Creation is gated on network edition; when refused, isCreationAllowed has already
            // shown a toast.
            if (isCreationAllowed()) {
                // The add action carries the selected slot from the event as parameters, scoped to
                // this fragment's person URI, and is handled by the parent through mCallback.
                Uri action = ModuleUri.performActionAdd(CalendarEditFragment.SelectedEventInfos.create(event).toActionParameters()).forPerson(getUri()).on("calendar").build();
                mCallback.onModuleActionAsked(action);
            }
        } else if (event.eventType == 16L) {
            // Editing is not gated by isCreationAllowed, unlike the two creation branches.
            Uri editAction = ModuleUri.performActionEdit(CalendarEditFragment.SelectedEventInfos.create(event).toActionParameters()).forPerson(getUri()).on("calendar").withId(event.id).build();
            mCallback.onModuleActionAsked(editAction);
        } else if (event.eventType == 2L) {
            if (isCreationAllowed()) {
                showCreateEventDialog(event.selectedTime);
            }
        } else if (event.eventType == 4L || event.eventType == 8L) {
            // Types 4 and 8 both open the viewer for the event's id.
            Uri action = ModuleUri.performActionViewer().forPerson(getUri()).on("calendar").withId(event.id).build();
            mCallback.onModuleActionAsked(action);
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    public void onModuleActionAsked(Uri action) {
        mCallback.onModuleActionAsked(action);
    }

    /**
     * Returns whether UiUtils allows network edition and shows an info toast when it does not, so
     * callers need not tell the user themselves.
     */
    public final boolean isCreationAllowed() {
        boolean allowNetworkEdition = UiUtils.allowNetworkEdition();
        if (!allowNetworkEdition) {
            CareDroidToast.showText(getBaseActivity(), R.string.offline_content_addition, CareDroidToast.Style.INFO);
        }
        return allowNetworkEdition;
    }

    /**
     * Maps the spinner position to a view type through the adapter's selection names and shows it
     * at the adapter's selected time.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        resolveModule(mSelectorAdapter.resolveViewTypeFromName(mSelectorAdapter.mSelections.get(position)), mSelectorAdapter.getSelectedTime());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * A person-scoped URI syncs kind 12 for that person's id alone; the everyone URI passes kind
     * 12 as the list of kinds to sync. Both send the serialized date range as the sync argument.
     */
    public final void requestSync(DateRangeQuery query) {
        if (!ModuleUri.isEveryone(getUri())) {
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 12, new SyncParameters.Argument(12, query.serialize()));
        } else {
            UiUtils.sync(getBaseActivity(), new SyncParameters.Argument(12, query.serialize()), new Integer[]{12});
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The today button does not switch views itself; it sends a type-64 event for the current
        // moment through the shared CalendarController.
        if (id == R.id.module_calendar_today) {
            Time now = new Time();
            now.setToNow();
            CalendarController.getInstance().sendEvent(64L, now, now, now, -1L, 1, 11L);
        } else if (id == R.id.module_calendar_filter) {
            doShowCalendarFilterDialog();
        }
    }

    /**
     * Does nothing while paused. Any filter dialog already under the tag is removed in the same
     * transaction that shows the new one, so the new one replaces it. The dialog gets the current
     * filter state, an empty user bundle and this fragment as callback.
     */
    private void doShowCalendarFilterDialog() {
        Bundle args = Bundle.EMPTY;

        if (!mIsPaused) {
            Fragment dialog = getChildFragmentManager().findFragmentByTag(FRAG_TAG_FILTER_EVENT);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (dialog != null) {
                fragmentTransaction.remove(dialog);
            }
            EventFilterDialogFragment.State state = mEventFilterState;
            EventFilterDialogFragment filterDialog = new EventFilterDialogFragment();
            Bundle dialogArgs = new Bundle();
            dialogArgs.putParcelable(EventFilterDialogFragment.KEY_ARGUMENTS, state);
            dialogArgs.putBundle(EventFilterDialogFragment.KEY_USER_ARGS, args);
            filterDialog.setArguments(dialogArgs);
            mEventFilterDialog = filterDialog;
            mEventFilterDialog.setCallback(this);
            mEventFilterDialog.show(fragmentTransaction, FRAG_TAG_FILTER_EVENT, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A parent fragment, when present, must implement ModuleCallback or this cast throws;
        // without a parent, the fallback keeps mCallback non-null.
        mCallback = getParentFragment() != null ? (ModuleCallback) getParentFragment() : Fallback.INSTANCE;
        super.onCreate(savedInstanceState);
        // The "calendar" module settings must be a CalendarLocalSettings; their preferences hold
        // the empty-state flag read in onCreateView.
        mSettings = (CalendarLocalSettings) AppHelper.moduleSettingsFor("calendar");
        mOldestQuery = ViewGroupUtilsApi14.getTimeNowCurrentTZ(true);
        mNewestQuery = ViewGroupUtilsApi14.getTimeNowCurrentTZ(true);
        // The initial window is sixty days either side of today. For example, today as Julian day
        // 2460000 gives 2459940 to 2460060 until the metadata restore changes it.
        int today = Calendars.getJulianDay(mOldestQuery);
        mOldestQuery.setJulianDay(today - 60);
        mNewestQuery.setJulianDay(today + 60);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        long timeInMillis = System.currentTimeMillis();
        Time time;

        // On a fresh start the code uses the default filter, month view and now. After recreation
        // it copies the saved filter state, or uses a new one if absent, looks up the view type by
        // ordinal and takes the date from the saved millis.
        if (savedInstanceState == null) {
            mEventFilterState = new EventFilterDialogFragment.State();
            mCurrentViewType = CalendarViewSelectorAdapter.ViewType.MONTH;
            time = ViewGroupUtilsApi14.fromLongCurrentTZ(timeInMillis);
        } else {
            EventFilterDialogFragment.State eventFilterState = savedInstanceState.getParcelable(KEY_FILTER_EVENT_STATE);
            mEventFilterState = eventFilterState == null ? new EventFilterDialogFragment.State() : new EventFilterDialogFragment.State(eventFilterState);
            int viewTypeIndex = savedInstanceState.getInt(KEY_VIEW_TYPE);
            mCurrentViewType = CalendarViewSelectorAdapter.ViewType.values()[viewTypeIndex];
            time = new Time();
            time.set(savedInstanceState.getLong(KEY_VIEW_DATE));
        }

        mSwipeRefreshLayout = v.findViewById(R.id.module_calendar_swipe_refresh);
        // The refresh indicator starts spinning if a sync is already running; onSyncChanged
        // updates it afterwards.
        mSwipeRefreshLayout.setLocked(true);

        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // The queue and the adapter are created only if missing, so pending ranges and the
        // selector's date survive a view recreation within the same fragment instance.
        if (mRangeQueries == null) {
            mRangeQueries = new ConcurrentLinkedQueue<>();
        }
        if (mSelectorAdapter == null) {
            mSelectorAdapter = new CalendarViewSelectorAdapter(getActivity(), time);
        }

        mCalendarViewSelector = v.findViewById(R.id.module_calendar_selector);
        mCalendarViewSelector.setOnItemSelectedListener(this);
        mCalendarViewSelector.setAdapter(mSelectorAdapter);

        ImageButton todayBtn = v.findViewById(R.id.module_calendar_today);
        todayBtn.setOnClickListener(this);
        ImageButton filterBtn = v.findViewById(R.id.module_calendar_filter);
        filterBtn.setOnClickListener(this);
        // The filter button is made visible only for the everyone URI; otherwise it keeps the
        // visibility set in the layout.
        if (ModuleUri.isEveryone(getUri())) {
            filterBtn.setVisibility(View.VISIBLE);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // After a configuration change the child manager still holds these fragments, so they are
        // found by tag. The dialogs get this fragment back as callback because onDestroyView
        // cleared it.
        mMonthByWeekFragment = (MonthByWeekFragment) fragmentManager.findFragmentByTag(MonthByWeekFragment.TAG);
        mDayFragment = (DayFragment) fragmentManager.findFragmentByTag(DayFragment.TAG);
        mWeekFragment = (DayFragment) fragmentManager.findFragmentByTag(DayFragment.WEEK_TAG);
        mAgendaFragment = (AgendaFragment) fragmentManager.findFragmentByTag(AgendaFragment.TAG);
        mCreateEventDialogFragment = (CreateEventDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_CREATE_EVENT);     // from config changes
        if (mCreateEventDialogFragment != null) {
            mCreateEventDialogFragment.setCallback(this);
        }
        mEmptyStateDialogFragment = (EmptyStateDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_EMPTY_STATE);     // from config changes
        if (mEmptyStateDialogFragment != null) {
            mEmptyStateDialogFragment.setCallback(this);
        }
        mEventFilterDialog = (EventFilterDialogFragment) fragmentManager.findFragmentByTag(FRAG_TAG_FILTER_EVENT);     // from config changes
        if (mEventFilterDialog != null) {
            mEventFilterDialog.setCallback(this);
        }

        // Shows the initial or restored view type at the adapter's selected time.
        resolveModule(mCurrentViewType, mSelectorAdapter.getSelectedTime());

        // Show empty state for users
        try {
            // Counts stored calendar events, limited to the URI's person when its id is positive
            // and otherwise over all rows; only a count of zero leads to the empty-state dialog.
            if (!mIsPaused) {
                Content content = Content.get();
                QueryBuilder queryBuilder = content.getBaseDao(CalendarEvent.class).queryBuilder();
                long person_local_id = ModuleUri.getPersonId(getUri());
                if (person_local_id > 0) {
                    queryBuilder.where().eq("person_local_id", person_local_id);
                }
                queryBuilder.setCountOf(true);
                long countOf = content.getBaseDao(CalendarEvent.class).countOf(queryBuilder.prepare());
                if (countOf == 0) {

                    FragmentManager fragmentManager1 = getChildFragmentManager();
                    Fragment dialog = fragmentManager1.findFragmentByTag(FRAG_TAG_EMPTY_STATE);
                    FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
                    if (dialog != null) {
                        fragmentTransaction.remove(dialog);
                    }
                    // A new empty-state dialog, retained across recreation, is shown only while
                    // the "emptyStateGotIt" preference is false.
                    if (!mSettings.mPreferences.getBoolean("emptyStateGotIt", false)) {
                        mEmptyStateDialogFragment = new EmptyStateDialogFragment();
                        mEmptyStateDialogFragment.setRetainInstance(true);
                        mEmptyStateDialogFragment.setCallback(this);
                        mEmptyStateDialogFragment.show(fragmentTransaction, FRAG_TAG_EMPTY_STATE, false);
                    }

                }

            }
        } catch (Exception e) {CareAppException.manageException(getBaseActivity(),
                    TAG,
                    "Landing activities error",
                    e,
                    null);
        }

        // The navigation arrow closes the module by sending a close-cancelled action for this
        // person URI to the parent.
        mToolbar.setNavigationOnClickListener(v1 -> {
            Uri closeUri = ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build();
            mCallback.onModuleActionAsked(closeUri);
        });

        return v;
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        // Only a single-person URI records the person id and loads metadata here, so mPersonId is
        // set before its restore result is read; for everyone the load starts in
        // onActivityCreated.
        if (!ModuleUri.isEveryone(getUri())) {
            mPersonId = person.getId();
            restoreMetadas();
        }
    }


    /**
     * Queries Metadata rows of type "calendar_query" and starts an asynchronous restore under
     * METADATA_LOADER_ID unless one is already loading; the result arrives in onRestoreEvent. A
     * SQL failure is only reported, which leaves the default window in place.
     */
    public final void restoreMetadas() {
        try {

            Content content = Content.get();
            QueryBuilder queryBuilder = content.getBaseDao(Metadata.class).queryBuilder();
            queryBuilder.where().eq("type", "calendar_query");
            if (!mContent.edit().isLoading(METADATA_LOADER_ID)) {
                mContent.edit().restore(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
            }
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to restore the metadatas", e);
        }
    }

    /**
     * @param event The restore event.
     */
    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        // Ignores restores from other loaders and failed or empty results; a metadata value that
        // cannot be turned into a query map is reported and dropped.
        if (event.mLoaderId == METADATA_LOADER_ID) {
            if (CareAppException.isSuccess(event.mResult) && (event.mContent != null)) {
                Metadata metadata = (Metadata) event.mContent;
                CalendarEvent.QueryMap queriesMap;
                try {
                    queriesMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
                } catch (Exception e) {
                    CareDroidBugReport.report("Unable to construct query map for metadata: " + metadata.toString(), e);
                    return;
                }
                // For one person, the window is replaced by that person's stored range when it
                // exists.
                if (!ModuleUri.isEveryone(getUri())) {
                    DateRangeQuery legacyQuery = DateRangeQuery.deserialize(queriesMap.get(mPersonId));
                    if (legacyQuery != null) {
                        legacyQuery.serialize();
                        mOldestQuery.set(ViewGroupUtilsApi14.getTimeCurrentTZ(legacyQuery.getStartQuery()));
                        mNewestQuery.set(ViewGroupUtilsApi14.getTimeCurrentTZ(legacyQuery.getEndQuery()));
                    }
                } else {
                    // For everyone, each stored range can only narrow the window, since a later
                    // start or an earlier end wins. For example, window days 100 to 220 with
                    // stored ranges 110 to 200 and 90 to 210 ends as 110 to 200.
                    for (String serializedDateRange : queriesMap.values()) {
                        DateRangeQuery legacyQuery = DateRangeQuery.deserialize(serializedDateRange);

                        Time oldestQuery = ViewGroupUtilsApi14.getTimeCurrentTZ(legacyQuery.getStartQuery());
                        Time newestQuery = ViewGroupUtilsApi14.getTimeCurrentTZ(legacyQuery.getEndQuery());
                        if (oldestQuery.after(mOldestQuery)) {
                            mOldestQuery.set(oldestQuery);
                        }

                        if (newestQuery.before(mNewestQuery)) {
                            mNewestQuery.set(newestQuery);
                        }

                    }
                }
                // With the bounds changed, the month grid's visible span, from its upper-left to
                // its bottom-right Julian day, is checked again so that any gap is synced at once.
                if ((mMonthByWeekFragment != null) && (mMonthByWeekFragment.getView() != null)) {
                    MonthListView monthList = mMonthByWeekFragment.getListView();
                    if (monthList != null) {
                        int firstJulianDay = monthList.getUpperLeftJulianDay();
                        Time firstVisibleTime = new Time(Time.getCurrentTimezone());
                        firstVisibleTime.setJulianDay(firstJulianDay);

                        int lastJulianDay = monthList.getBottomRightJulianDay();
                        Time lastVisibleTime = new Time(Time.getCurrentTimezone());
                        lastVisibleTime.setJulianDay(lastJulianDay);

                        resolveRangeLimits(firstVisibleTime, lastVisibleTime);
                    }

                }
            }
        }
    }

    /**
     * Starts the URI loader after the superclass, then loads metadata for the everyone URI here,
     * because onCurrentPersonLoaded skips that case.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUriLoader.start();
        if (ModuleUri.isEveryone(getUri())) {
             restoreMetadas();
        }
    }

    /**
     * Returns true, consuming the press, only when a view other than month is shown, and then
     * switches to month at the selected date; from month it returns false so the host handles it.
     */
    @Override
    public boolean onBackButtonPressed() {
        boolean backButtonPressHandled = mCurrentFragment != mMonthByWeekFragment;
        if (backButtonPressHandled) {
            // Go back to the month view from any other view
            showMonth(mSelectorAdapter.getSelectedTime());
        }
        return backButtonPressHandled;
    }

    @Override
    public void onAddEventAsked() {
        // Opens the create dialog at the current time, which showCreateEventDialog snaps to a
        // quarter hour.
        if (isCreationAllowed()) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            now.normalize(true);
            showCreateEventDialog(now);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the three values that onCreateView reads back; the view type goes in as its
        // ordinal.
        outState.putParcelable(KEY_FILTER_EVENT_STATE, mEventFilterState);
        outState.putInt(KEY_VIEW_TYPE, mCurrentViewType.ordinal());
        outState.putLong(KEY_VIEW_DATE, mSelectorAdapter.getSelectedTime());
    }

    @Override
    public void onDestroy() {
        // Drops the child references; after recreation, onCreateView finds them again by tag.
        mMonthByWeekFragment = null;
        mWeekFragment = null;
        mDayFragment = null;
        mAgendaFragment = null;
        mCurrentFragment = null;
        super.onDestroy();
    }

    /**
     * Dialogs, two of them retained, must not call back into this fragment while it has no view;
     * onCreateView attaches them again.
     */
    @Override
    public void onDestroyView() {
        // Release the dialog callbacks
        if (mCreateEventDialogFragment != null) {
            mCreateEventDialogFragment.setCallback(null);
            mCreateEventDialogFragment = null;
        }
        if (mEmptyStateDialogFragment != null) {
            mEmptyStateDialogFragment.setCallback(null);
            mEmptyStateDialogFragment = null;
        }
        if (mEventFilterDialog != null) {
            mEventFilterDialog.setCallback(null);
            mEventFilterDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Queues the range as two local RFC 3339 timestamps joined by a comma, which onSyncChanged
     * splits apart. If the queue has not been created yet, the NullPointerException is caught and
     * logged, and the range is dropped.
     */
    public final void putQuery(Time start, Time end) {
        String requestedTimeRange = start.format3339(false) + "," + end.format3339(false);
        try {
            mRangeQueries.add(requestedTimeRange);
        } catch (NullPointerException e) {
            Log.w(TAG, "putQuery() FAILED");
        }
    }

    /**
     * Does nothing offline. A visible start before the oldest bound requests a sync from sixty
     * days before that start up to the current bound, then moves the bound. For example, an oldest
     * bound of day 1000 and a first visible day of 990 give a sync of days 930 to 1000 and a new
     * bound of 930.
     */
    public final void resolveRangeLimits(Time firstVisibleTime, Time lastVisibleTime) {
        if (!NetworkController.getInstance().isOnline()) {
            return;
        }
        int databaseOldestTime = Calendars.getJulianDay(mOldestQuery);
        int databaseNewestTime = Calendars.getJulianDay(mNewestQuery);
        int oldestRequestedTime = Time.getJulianDay(firstVisibleTime.toMillis(true), firstVisibleTime.gmtoff);
        int newestRequestedTime = Time.getJulianDay(lastVisibleTime.toMillis(true), lastVisibleTime.gmtoff);
        if (oldestRequestedTime < databaseOldestTime) {
            // While any sync is active, the whole visible range is queued and the method returns,
            // which also skips the newest side; when onSyncChanged replays the range, both sides
            // are checked again.
            if(SyncService.isSyncActive(getBaseActivity()))
            {
                putQuery(firstVisibleTime, lastVisibleTime);
                return;
            }
            Time before = new Time();
            before.setJulianDay(oldestRequestedTime - 60);
            DateRangeQuery requestedTimeRange = new DateRangeQuery(before.format3339(true), mOldestQuery.format3339(true));
            requestSync(requestedTimeRange);

            mOldestQuery.set(before);

            mOldestQuery.format3339(true);
        }
        // Mirrors the oldest side: a visible end past the newest bound syncs from that bound to
        // sixty days after the end, then moves the bound there.
        if (newestRequestedTime > databaseNewestTime) {
            if(SyncService.isSyncActive(getBaseActivity()))
            {
                putQuery(firstVisibleTime, lastVisibleTime);
                return;
            }
            Time after = new Time();
            after.setJulianDay(newestRequestedTime + 60);
            DateRangeQuery requestedTimeRange = new DateRangeQuery(mNewestQuery.format3339(true), after.format3339(true));
            requestSync(requestedTimeRange);
            mNewestQuery.set(after);
            mNewestQuery.format3339(true);
        }
    }

    /**
     * Dispatches a selector choice; day and month go through showDay and showMonth, while agenda
     * and week are built inline following the same pattern.
     */
    public final void resolveModule(CalendarViewSelectorAdapter.ViewType viewType, long selectedTime) {
        switch (viewType) {
            case AGENDA:
                if (!shouldShowFragment(mAgendaFragment)) {
                    break;
                }
                FragmentTransaction agendaTransaction = getChildFragmentManager().beginTransaction();

                // An existing agenda fragment whose URI is the same object, compared with ==, is
                // moved to the date; otherwise a new one is built for this URI at that time and
                // replaces the reference.
                if (mAgendaFragment != null && mAgendaFragment.getUri() == getUri()) {
                    AgendaListView agendaListView = mAgendaFragment.mAgendaListView;
                    if (agendaListView != null) {
                        agendaListView.goTo(ViewGroupUtilsApi14.fromLongCurrentTZ(selectedTime), 0L, true, true);
                    }
                } else {
                    Uri agendaUri = getUri();
                    AgendaFragment agendaFragment = new AgendaFragment(selectedTime);
                    Bundle agendaArgs = new Bundle();
                    agendaArgs.putParcelable(AgendaFragment.KEY_FRAGMENT_URI_ARG, agendaUri);
                    agendaFragment.setArguments(agendaArgs);
                    mAgendaFragment = agendaFragment;
                }
                // The agenda fragment gets this fragment as callback on every show, whether it was
                // reused or newly built.
                mAgendaFragment.mCallback = this;
                doFragmentTransaction(agendaTransaction, mAgendaFragment, AgendaFragment.TAG);
                setSelection(CalendarViewSelectorAdapter.ViewType.AGENDA);

                trackCalendarModuleView("Agenda view");
                break;
            case DAY:
                showDay(selectedTime);
                break;
            case WEEK:
                if (!shouldShowFragment(mWeekFragment)) {
                    break;
                }
                FragmentTransaction weekTransaction = getChildFragmentManager().beginTransaction();

                // The week view is a DayFragment with a day count of 7, kept apart from the
                // one-day fragment under WEEK_TAG.
                if (mWeekFragment != null && mWeekFragment.getUri() == getUri()) {
                    mWeekFragment.goTo(ViewGroupUtilsApi14.fromLongCurrentTZ(selectedTime), false, false);
                } else {
                    Uri weekUri = getUri();
                    DayFragment weekFragment = new DayFragment(selectedTime, 7);
                    Bundle weekArgs = new Bundle();
                    weekArgs.putParcelable(DayFragment.KEY_FRAGMENT_URI_ARG, weekUri);
                    weekFragment.setArguments(weekArgs);
                    mWeekFragment = weekFragment;
                }
                doFragmentTransaction(weekTransaction, mWeekFragment, DayFragment.WEEK_TAG);
                setSelection(CalendarViewSelectorAdapter.ViewType.WEEK);

                trackCalendarModuleView("Week view");
                break;
            case MONTH:
                showMonth(selectedTime);
                break;
        }
    }

    /**
     * Uses the same reuse-or-create pattern as the week view, with a day count of 1 under
     * DayFragment.TAG.
     */
    public final void showDay(long selectedTime) {
        if (!shouldShowFragment(mDayFragment)) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (mDayFragment != null && mDayFragment.getUri() == getUri()) {
            mDayFragment.goTo(ViewGroupUtilsApi14.fromLongCurrentTZ(selectedTime), false, false);
        } else {
            Uri uri = getUri();
            DayFragment fragment = new DayFragment(selectedTime, 1);
            Bundle args = new Bundle();
            args.putParcelable(DayFragment.KEY_FRAGMENT_URI_ARG, uri);
            fragment.setArguments(args);
            mDayFragment = fragment;
        }
        doFragmentTransaction(fragmentTransaction, mDayFragment, DayFragment.TAG);
        setSelection(CalendarViewSelectorAdapter.ViewType.DAY);

        trackCalendarModuleView("Day view");
    }

    public final void showMonth(long selectedTime) {
        if (!shouldShowFragment(mMonthByWeekFragment)) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // The month fragment keeps its URI only in its arguments, so the URI is compared there; a
        // new one also receives the initial time through its arguments.
        if (mMonthByWeekFragment != null && (Uri) mMonthByWeekFragment.getArguments().getParcelable(MonthByWeekFragment.KEY_FRAGMENT_URI_ARG) == getUri()) {
            mMonthByWeekFragment.goTo(selectedTime, false, true, true);
        } else {
            Uri uri = getUri();
            MonthByWeekFragment fragment = new MonthByWeekFragment();
            Bundle args = new Bundle();
            args.putParcelable(MonthByWeekFragment.KEY_FRAGMENT_URI_ARG, uri);
            args.putLong(SimpleDayPickerFragment.KEY_INITIAL_TIME, selectedTime);
            fragment.setArguments(args);
            mMonthByWeekFragment = fragment;
        }
        doFragmentTransaction(fragmentTransaction, mMonthByWeekFragment, MonthByWeekFragment.TAG);
        setSelection(CalendarViewSelectorAdapter.ViewType.MONTH);

        trackCalendarModuleView("Month view");
    }

    /**
     * Does nothing while paused. Replaces any create dialog under its tag, passes this fragment's
     * URI and the snapped start time in millis, and keeps the dialog retained. The caller's Time
     * object is changed in place by the rounding.
     */
    public final void showCreateEventDialog(Time selectedTime) {
        if (!mIsPaused) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag(FRAG_TAG_CREATE_EVENT);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (dialog != null) {
                fragmentTransaction.remove(dialog);
            }
            Uri uri = getUri();
            CreateEventDialogFragment createDialog = new CreateEventDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
            createDialog.setArguments(args);
            // Snap the minutes to a quarter hour
            int minute = selectedTime.minute;
            // Rounds to the nearest quarter hour. Minute 7 gives 14.5, cast to 14, divided by 15
            // gives 0, so 0. Minute 8 gives 15.5, then 15, then 15. Minute 22 gives 29.5, then 29,
            // then 15. Minute 53 gives 60.5, then 60, and % 60 turns that into 0.
            int roundedMinute = ((int) (minute + 7.5) / 15 | 0) * 15 % 60;
            // Carries into the next hour only when the minute rounds up past 52. An hour of 24 is
            // left for normalize, so 23:55 gives 00:00 on the next day.
            int roundedHour = ((int) (minute + 7.5) / 60 | 0) + selectedTime.hour;
            selectedTime.set(selectedTime.second, roundedMinute, roundedHour, selectedTime.monthDay, selectedTime.month, selectedTime.year);
            selectedTime.normalize(true);
            selectedTime.set(selectedTime);
            // toMillis reads the fields after normalize, so the hour and day carry are already
            // applied.
            createDialog.getArguments().putLong(CreateEventDialogFragment.KEY_DAY, selectedTime.toMillis(false));
            createDialog.setRetainInstance(true);
            mCreateEventDialogFragment = createDialog;
            mCreateEventDialogFragment.setCallback(this);
            mCreateEventDialogFragment.show(fragmentTransaction, FRAG_TAG_CREATE_EVENT, false);
        }
    }

    /**
     * Sets the adapter's mode and mCurrentViewType, then moves the spinner to the first item equal
     * to that type. Because mCurrentFragment is already set, any onItemSelected call this triggers
     * reaches shouldShowFragment and returns without a new transaction.
     */
    public final void setSelection(CalendarViewSelectorAdapter.ViewType viewType) {
        mSelectorAdapter.mCurrent.set(mSelectorAdapter.mCurrent);
        mSelectorAdapter.mViewType = viewType;
        mSelectorAdapter.notifyDataSetChanged();
        mCurrentViewType = viewType;
        for (int i = 0; i < mSelectorAdapter.getCount(); i++) {
            if (mSelectorAdapter.getItem(i) == viewType) {
                mCalendarViewSelector.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onEventFilterAllAsked(Bundle args) {
        // Clears the shared query's filters; each filter choice then broadcasts a refresh so the
        // shown view reloads.
        CalendarEventsQuery.getInstance().removeFilters();
        refreshView();
    }

    @Override
    public void onEventFilterYouAsked(Bundle args) {
        // Keeps events needing assignment whose responsible_people text contains "id":"<current
        // person id>"; for example, id 42 gives LIKE '%"id":"42"%'.
        CalendarEventsQuery.getInstance().setFilters("assignment_required=? AND responsible_people LIKE '%" + AppHelper.newStringBuilder("\"id\":\"").append(SessionController.getInstance().getPersonId()).append("\"").toString() + "%'", new String[]{"1"});
        refreshView();
    }

    @Override
    public void onEventFilterNeedsVolunteerAsked(Bundle args) {
        // Keeps events needing assignment that have nobody responsible.
        CalendarEventsQuery.getInstance().setFilters("assignment_required=? AND responsible_people IS NULL", new String[]{"1"});
        refreshView();
    }


    /**
     * Broadcasts type 128 through the shared controller; the same call follows a finished
     * calendar-event sync.
     */
    public final void refreshView() {
        CalendarController.getInstance().sendEvent(128L, null, null, 0L, 1);
    }

    /**
     * Reports a module view with the view name under "Calendar view", flagged with whether the URI
     * is everyone.
     */
    public final void trackCalendarModuleView(String calendarView) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Calendar view", calendarView);
        } catch (JSONException e) {
            // Never hit
        }
        Analytics.getInstance().trackModuleViewed("Calendar event", ModuleUri.isEveryone(getUri()), jsonObject);
    }

    /**
     * This handler is responsible from responding to Sync Events.
     * Once the sync is finished, the next queued range request for the calendar is resolved.
     *
     * @param event Sync event.
     */
    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // Progress 0 starts the indicator. Progress 100 stops it and replays at most one queued
        // range, which may start the next sync, so the queue drains one range per completed sync.
        // A failed event only stops the indicator and leaves the queue as it is.
        if (event.isSuccess()) {
            if (event.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.mProgress == 100) {

                Time start = new Time();
                Time end = new Time();
                String currentQuery = mRangeQueries.poll();
                if (currentQuery != null) {
                    String[] requestedTimeRange = currentQuery.split(",");
                    start.set(ViewGroupUtilsApi14.getTimeCurrentTZ(requestedTimeRange[0]));
                    end.set(ViewGroupUtilsApi14.getTimeCurrentTZ(requestedTimeRange[1]));
                    resolveRangeLimits(start, end);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSyncCalendarEventsChanged(CalendarEventsSyncEvent event) {
        String message = "onSyncCalendarEventsChanged(): event: " + event;
        // Only a successful event at 100 triggers the refresh broadcast, so the views reload once
        // that sync finishes.
        if (CareDroidException.isSuccess(event.mResult) && (event.mProgress == 100)) {
            CalendarController.getInstance().sendEvent(128L, null, null, 0L, 1);
        }
    }

    /**
     * Holds the shared ModuleCallback used when there is no parent fragment, so mCallback is never
     * null.
     */
    public static final class Fallback {
        public static final ModuleCallback INSTANCE = new ModuleCallback.Fallback();
    }
}
