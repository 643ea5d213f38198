/*
 * Drives a form that creates or edits one calendar event draft, held in mDraft and cast to
 * CalendarEvent throughout. Loading of the draft waits until the signed-in person is known and,
 * for "everyone" URIs, until the beloveds list has loaded, or otherwise until a selected person
 * exists; checkShouldLoadDraft applies that gate. After loading, onDraftLoaded fills mStartTime
 * and mEndTime, and restoreFieldsFromDraft copies the draft into the widgets. Pickers, spinners
 * and dialog callbacks then write back into mDraft or the two time fields. On save, recurring
 * instances are sent through a dialog that picks an update_one or update_all action, and
 * background tasks fill the assignee row and the reminder warning button.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.components.ComponentFormFieldAddressLine1;
import com.evvinex.caredroid.careapp.ui.components.ComponentTimePickerDialog;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldButton;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Acts as the loader callback for the beloveds list, the click listener for the refill link in the
 * rrule label, and the callback for the helper picker and the recurring-event update dialog.
 */
public class CalendarEditFragment extends BaseEditFragment implements LoaderManager.LoaderCallbacks, ComponentSpannableTextView.ClickifyListener, HelperPickerDialogFragment.Callback, CustomRecurrentEventDialogFragment.Callback {
    public static final String TAG = CalendarEditFragment.class.getSimpleName();
    /**
     * Id given to the delete task that onDestroy starts for an abandoned quick event.
     */
    public static final long CALENDAR_EVENT_DELETE_ID = Authorities.createLoaderId(TAG, "calendarEventDeleteId");

    public static CalendarEditFragment newInstance(final Uri uri) {
        CalendarEditFragment fragment = new CalendarEditFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        // The retained instance keeps mDraft, mStartTime, mEndTime and the other fields across
        // configuration changes; onCreateView then hooks the listeners back up to any dialogs that
        // were restored.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_calendar_edit;
    }

    /**
     * Only id that onCreateLoader builds a loader for; onLoadFinished matches the result on it.
     */
    public static final int BELOVEDS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "belovedsListLoader");
    /**
     * Passed with the medication restore query in onClick and compared with event.mLoaderId in
     * onRefillReminderMedicationLoaded, so other restore results are ignored there.
     */
    public static final long REFILL_REMINDER_MEDICATION_LOADER_ID = Authorities.createLoaderId(TAG, "medication.loader");

    static {
        Authorities.createKeyConst(TAG, "fragmentTagDatePicker");
        Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    }

    /**
     * Tags used to find restored dialogs with findFragmentByTag, so a second copy is never stacked
     * on top of an old one.
     */
    public static final String FRAG_TAG_RECURRENCE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagRecurrencePicker");
    public static final String FRAG_TAG_HELPER_PICKER = Authorities.createKeyConst(TAG, "fragmentTagHelperPicker");
    public static final String FRAG_TAG_CUSTOM_REC_EVENT_DIALOG = Authorities.createKeyConst(TAG, "fragmentTagCustomRecurrentEventDialog");

    @BindView(R.id.module_calendar_edit_title)
    public ComponentFormFieldSingleLineSentence mTitle;
    @BindView(R.id.module_calendar_edit_location)
    public ComponentFormFieldAddressLine1 mLocation;
    @BindView(R.id.module_calendar_edit_description)
    public ComponentFormFieldMultilineLineSentence mDescription;

    // Date and time pickers
    @BindView(R.id.module_calendar_edit_start_date)
    public ComponentFormFieldDatePicker mStartDateBton;
    @BindView(R.id.module_calendar_edit_start_time)
    public ComponentFormFieldTimePicker mStartTimeBton;
    @BindView(R.id.module_calendar_edit_end_date)
    public ComponentFormFieldDatePicker mEndDateBton;
    @BindView(R.id.module_calendar_edit_end_time)
    public ComponentFormFieldTimePicker mEndTimeBton;

    @BindView(R.id.module_calendar_edit_alerts_spinner_1)
    public ComponentFormFieldSpinner mAlertSpinner1;
    @BindView(R.id.module_calendar_edit_alerts_spinner_2)
    public ComponentFormFieldSpinner mAlertSpinner2;

    @BindView(R.id.module_calendar_edit_rrule)
    public ComponentFormFieldButton mRruleBton;
    @BindView(R.id.module_calendar_edit_rrule_no_allowed_label)
    public ComponentSpannableTextView mRruleNotAllowed;

    @BindView(R.id.module_calendar_edit_assigned_text)
    public ComponentFormFieldButton mAssignViewText;
    @BindView(R.id.module_calendar_edit_assigned_beloved)
    public View mAssignViewBeloved;
    @BindView(R.id.module_calendar_edit_alerts_assign)
    public TextView mWillAlertAssignText;
    @BindView(R.id.module_calendar_edit_alerts_cant_remind_bton)
    public Button mCantRemindBton;

    @BindView(R.id.module_calendar_edit_root_0)
    public View mBelovedsRoot;
    @BindView(R.id.view_beloveds_selector)
    public SpinnerPatch mBelovedsSelector;

    @BindView(R.id.module_calendar_edit_from_row)
    public View mFromRow;
    @BindView(R.id.module_calendar_edit_to_row)
    public View mToRow;
    public ReminderChoicesAdapter mReminderChoicesAdapter;
    public RecurrenceRuleClickListener mRecurrenceClickListener;
    public EventRecurrence mEventRecurrence;

    /**
     * Placeholders until onDraftLoaded sets the real times. The picker callbacks and
     * updateStartsAndEndsAt read these two fields rather than the draft.
     */
    public LocalDateTime mStartTime = LocalDateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
    public LocalDateTime mEndTime = LocalDateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);

    public BelovedsAdapter mBelovedsAdapter;
    /**
     * Set in onLoadFinished; for "everyone" URIs the draft is not loaded until this is true.
     */
    public boolean mIsBelovedsListLoaded;
    public RecurrencePickerDialog mRecurrencePickerDialog;
    public HelperPickerDialogFragment mHelperPickerDialogFragment;
    public CustomRecurrentEventDialogFragment mCustomRecurrentEventDialogFragment;
    /**
     * Set only by cancelEditFragment; onDestroy deletes a stored quick event only when this is
     * true.
     */
    public boolean mAllowToDelete;

    public CalendarEditFragment() {

        mIsBelovedsListLoaded = false;
        mEventRecurrence = new EventRecurrence();
    }

    /**
     * Called by onSegmentUserLoaded, onSegmentsLoaded and onLoadFinished, so the draft loads on
     * whichever of these arrives last. Each call made while its conditions hold calls loadDraft.
     * getEmptyDraft needs mPersonYou, which is why both branches test it.
     */
    public final void checkShouldLoadDraft() {
        if (ModuleUri.isEveryone(getUri())) {
            if (mPersonYou != null && mIsBelovedsListLoaded) loadDraft();
        } else {
            if (mPersonYou != null && mPersonSelected != null) loadDraft();
        }
    }

    /**
     * A null person leaves the draft's person ids as they were.
     */
    public final void fillDraft(Person person) {
        if (person != null) {
            ((CalendarEvent) mDraft).setPersonId(person.getId());
            ((CalendarEvent) mDraft).setPersonLocalId(person.getLocalId());
        }
    }

    /**
     * Parses the rule into mEventRecurrence, anchored at mStartTime, and returns the label for the
     * rule button, or null when the rule can't be shown. For example, null gives null; an empty
     * string gives the "does not repeat" text; a rule that getRepeatString can't describe, or that
     * RecurrencePickerDialog.canHandleRecurrenceRule rejects, gives null. It mutates the shared
     * mEventRecurrence.
     */
    public final String formatRule(String rrule) {
        boolean valid = true;
        String text = null;
        if (rrule != null) {
            Time calendarTime = getTime(mStartTime);
            mEventRecurrence.parse(rrule);
            mEventRecurrence.startDate = calendarTime;
            if (!TextUtils.isEmpty(rrule)) {
                text = ViewGroupUtilsApi14.getRepeatString(getBaseActivity(), getResources(), mEventRecurrence, true);
                if (text == null) {
                    text = getString(R.string.module_calendar_edit_custom);
                    valid = false;
                } else {
                    valid = RecurrencePickerDialog.canHandleRecurrenceRule(mEventRecurrence);
                }
            } else {
                text = getString(R.string.module_calendar_edit_does_not_repeat);
            }
        }
        return valid ? text : null;
    }

    @Override
    public BaseCachedModel getEmptyDraft() {
        CalendarEvent calendarEvent = CalendarEvent.create();
        calendarEvent.setAuthorId(mPersonYou.getId());
        // New drafts get the sixth reminder choice, index 5, as the first reminder and the "none"
        // choice as the second. restoreFieldsFromDraft applies the same index-5 default.
        calendarEvent.setReminder1(ReminderChoicesAdapter.sReminderChoices.get(5).first);
        calendarEvent.setReminder2(ReminderChoicesAdapter.getNone().first);
        return calendarEvent;
    }

    /**
     * Reads the first action parameter of the fragment URI as JSON. The result is null when the
     * URI has no action parameters.
     */
    public final SelectedEventInfos getSelectedEventInfos() {
        SelectedEventInfos selectedEventInfos = null;
        List<String> actionParams = ModuleUri.getActionParameters(getUri());
        if (actionParams != null && actionParams.size() > 0) {
            selectedEventInfos = SelectedEventInfos.fromActionParameters(actionParams.get(0));
        }
        return selectedEventInfos;
    }

    /**
     * Converts through the default Joda zone to epoch millis, then into an android Time in the
     * device's current timezone, so both sides use the same instant.
     */
    public final Time getTime(LocalDateTime startTime) {
        Time time = new Time(Time.getCurrentTimezone());
        time.set(startTime.toDateTime().getMillis());
        return time;
    }

    @Override
    public boolean isDraftValid() {
        // Only the title is checked; the user gets an alert toast when it fails.
        final boolean valid = ViewGroupUtilsApi14.isFieldIsValid(((CalendarEvent) mDraft).getTitle());
        if (!valid) {
            CareDroidToast.showText(getActivity(), R.string.module_calendar_edit_write_something, CareDroidToast.Style.ALERT);
        }
        return valid;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The base onActivityCreated starts the URI loader; "everyone" URIs also load the beloveds list.
        super.onActivityCreated(savedInstanceState);
        if (ModuleUri.isEveryone(getUri())) {
            LoaderManager.getInstance(this).initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    /**
     * Calls the base saveDraftToDatabase directly, skipping this class's override, which would
     * otherwise show the update dialog again for a recurring instance.
     */
    @Override
    public void onAllAsked(final CalendarEvent value, final Bundle arguments) {
        ((CalendarEvent) mDraft).setRecurrentEventAction("update_all");
        super.saveDraftToDatabase();
    }

    /**
     * Fires when the link part of the refill label is tapped. It restores the medication whose id
     * is the draft's refill medication id, and the result arrives later as a RestoreContentEvent.
     * A failed query is only reported.
     */
    @Override
    public void onClick(View v, int start, String text) {
        try {
            QueryBuilder<Medication, Long> qb = mContent.getBaseDao(Medication.class).queryBuilder();
            qb.where().eq("id", ((CalendarEvent) mDraft).getRefillMedicationId());
            Content.get().edit().restore(REFILL_REMINDER_MEDICATION_LOADER_ID, Medication.class, qb, null);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to query medication for refill reminder", e);
        }
    }

    /**
     * Returns null for any id other than BELOVEDS_LIST_LOADER_ID.
     */
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        Loader loader = null;
        if (id == BELOVEDS_LIST_LOADER_ID) {
            loader = OrmliteLoader.createLoader(getActivity(), Person.class, null, new BelovedsPostProcessor(), SessionController.getInstance());
        }
        return loader;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The listeners below use the bound view fields, so they are attached only after the base
        // view is created. Each date and time widget gets its own listener instance, so updateDate
        // and updateTime can tell start from end.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mStartDateBton.setOnDateSetListener(new DateListener(mStartDateBton));
        mEndDateBton.setOnDateSetListener(new DateListener(mEndDateBton));
        mStartTimeBton.setOnTimeSetListener(new TimeListener(mStartTimeBton));
        mEndTimeBton.setOnTimeSetListener(new TimeListener(mEndTimeBton));
        mRecurrenceClickListener = new RecurrenceRuleClickListener();
        mRruleBton.setOnClickListener(mRecurrenceClickListener);
        if (ModuleUri.isEveryone(getUri())) {
            mBelovedsRoot.setVisibility(View.VISIBLE);
            mBelovedsSelector.setOnItemSelectedListener(new BelovedsSelectorListener());
        }
        // Both alert spinners share the adapter's strings. AlertSelectedListener maps a clicked
        // position straight into sReminderChoices, so the two lists must stay in the same order.
        mReminderChoicesAdapter = new ReminderChoicesAdapter(getActivity());
        mAlertSpinner1.setItems(mReminderChoicesAdapter.mReminderChoiceStrings);
        mAlertSpinner2.setItems(mReminderChoicesAdapter.mReminderChoiceStrings);
        mAlertSpinner1.setOnItemClickListener(new AlertSelectedListener(mAlertSpinner1));
        mAlertSpinner2.setOnItemClickListener(new AlertSelectedListener(mAlertSpinner2));
        // Dialogs restored by the fragment manager lose their listener and callback references, so
        // they are wired back to this fragment here. onDestroyView clears them again.
        mRecurrencePickerDialog = (RecurrencePickerDialog) mFragmentManager.findFragmentByTag(FRAG_TAG_RECURRENCE_PICKER);
        if (mRecurrencePickerDialog != null) {
            mRecurrencePickerDialog.mRecurrenceSetListener = mRecurrenceClickListener;
        }
        mHelperPickerDialogFragment = (HelperPickerDialogFragment) mFragmentManager.findFragmentByTag(FRAG_TAG_HELPER_PICKER);
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(this);
        }
        mCustomRecurrentEventDialogFragment = (CustomRecurrentEventDialogFragment) mFragmentManager.findFragmentByTag(FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
        if (mCustomRecurrentEventDialogFragment != null) {
            mCustomRecurrentEventDialogFragment.setCallback(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Only a quick event that was already stored (non-zero local id) and then cancelled is
        // deleted. A failure to build the delete query is swallowed and the row is kept.
        boolean isQuickEvent = getSelectedEventInfos() != null && getSelectedEventInfos().mQuickEvent;
        if (isQuickEvent && ((CalendarEvent) mDraft).getLocalId() != 0 && mAllowToDelete) {
            try {
                DeleteBuilder builder = Content.get().getBaseDao(CalendarEvent.class).deleteBuilder();
                builder.where().idEq(((CalendarEvent) mDraft).getLocalId());
                Content.Edit edit = mContent.edit();
                PreparedDelete delete = builder.prepare();
                edit.new DeleteContentTask<>(CALENDAR_EVENT_DELETE_ID)
                        .executeParallel(new Content.Edit.DeleteTaskParameters[]{edit.new DeleteTaskParameters<>(CalendarEvent.class, delete)});
            } catch (SQLException e) {
                // Ignored
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the dialogs so their callbacks can't reach this fragment while it has no views.
        if (mRecurrencePickerDialog != null) {
            mRecurrencePickerDialog.mRecurrenceSetListener = null;
            mRecurrencePickerDialog = null;
        }
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(null);
            mHelperPickerDialogFragment = null;
        }
        if (mCustomRecurrentEventDialogFragment != null) {
            mCustomRecurrentEventDialogFragment.setCallback(null);
            mCustomRecurrentEventDialogFragment = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDraftLoaded() {
        // For a new event, the times come from the selection passed in the URI, or else run from
        // now to one hour later; for example, an infos range of 10:00 to 11:00 becomes mStartTime
        // 10:00 and mEndTime 11:00. An existing event uses its stored start and end millis. Either
        // way, the UTC strings on the draft are then rebuilt from these fields.
        if (mIsNewEntity) {
            SelectedEventInfos infos = getSelectedEventInfos();
            if (infos == null) {
                mStartTime = LocalDateTime.now();
                mEndTime = LocalDateTime.now().plusHours(1);
            } else {
                mStartTime = new DateTime(infos.mStartTime).toLocalDateTime();
                mEndTime = new DateTime(infos.mEndTime).toLocalDateTime();
            }
            if (ModuleUri.isEveryone(getUri())) {
                fillDraft((Person) mBelovedsSelector.getSelectedItem());
            }
        } else {
            mStartTime = new DateTime(((CalendarEvent) mDraft).getStartMillis()).toLocalDateTime();
            mEndTime = new DateTime(((CalendarEvent) mDraft).getEndMillis()).toLocalDateTime();
        }
        updateStartsAndEndsAt((CalendarEvent) mDraft);
    }

    @Override
    public void onDraftSaved(final boolean handled) {
        if (handled) {
            //Notify calendar cursor
            long entityId = ModuleUri.getEntityId(getUri());
            // Notifies observers of this event's content URI, built from the entity id in the
            // fragment URI, so calendar cursors reload.
            getActivity().getContentResolver().notifyChange(ContentUris.withAppendedId(CareAppProvider.CalendarEvents.CONTENT_URI, entityId), null);
        }
        // Uses the two-argument form with a null URI; onRefillReminderMedicationLoaded passes a
        // medication viewer URI through the same method.
        super.onDraftSaved(handled, null);
    }

    @OnClick
    public void onHelperDialogButtonClicked() {
        // Opens the helper picker with no extras.
        onHelperDialogButtonClicked(Bundle.EMPTY);
    }

    private void onHelperDialogButtonClicked(Bundle extras) {
        // Nothing is shown while the fragment is paused. Any existing picker is removed in the
        // same transaction, so only one is ever shown.
        if (!mIsPaused) {
            Object dialog = mFragmentManager.findFragmentByTag(FRAG_TAG_HELPER_PICKER);
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (dialog != null) {
                ft.remove((Fragment) dialog);
            }
            // "Needs volunteer" means assignment is required but nobody is assigned yet. The
            // current assignee's server id is passed along with it, or null when there is none.
            final boolean isNeedsVolunteer = ((CalendarEvent) mDraft).isAssignmentRequired() && ((CalendarEvent) mDraft).getResponsiblePerson() == null;
            String personId = ((CalendarEvent) mDraft).getResponsiblePerson() != null ? ((CalendarEvent) mDraft).getResponsiblePerson().getServerId() : null;
            mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(0, ModuleUri.getPersonId(getUri()), personId, isNeedsVolunteer, extras);
            mHelperPickerDialogFragment.setCallback(this);
            mHelperPickerDialogFragment.show(ft, FRAG_TAG_HELPER_PICKER, false);
        }
    }

    @Override
    public void onHelperPickedAsked(final String personId, final Bundle extras) {
        // Picker callbacks are ignored when there is no view, since refreshAssignView writes to
        // the bound widgets.
        if (mView != null) {
            onHelperPickerPersonAsked(personId);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedNeedsVolunteerAsked(final Bundle extras) {
        // Clears the assignee but keeps assignment required, which refreshAssignView shows as
        // "needs volunteer" and analytics reports as "Needs volunteer".
        if (mView != null) {
            ((CalendarEvent) mDraft).setNoResponsiblePeople();
            ((CalendarEvent) mDraft).setIsAssignmentRequired(true);
            ((CalendarEvent) mDraft).setResponsiblePersonChanged(true);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedUnassignedAsked(final Bundle extras) {
        // Clears the assignee and drops the requirement, which refreshAssignView shows as "no one
        // assigned" and analytics reports as "Unassigned".
        if (mView != null) {
            ((CalendarEvent) mDraft).setNoResponsiblePeople();
            ((CalendarEvent) mDraft).setIsAssignmentRequired(false);
            ((CalendarEvent) mDraft).setResponsiblePersonChanged(true);
            refreshAssignView();
        }
    }

    @Override
    public void onHelperPickedYouAsked(final String personId, final Bundle extras) {
        if (mView != null) {
            onHelperPickerPersonAsked(personId);
            refreshAssignView();
        }
    }

    /**
     * Stores only the server id; RefreshAssignTask fills in the name and avatar later. The changed
     * flag makes addAdditionalEventProperties record the assignment.
     */
    public final void onHelperPickerPersonAsked(String personId) {
        ((CalendarEvent) mDraft).setIsAssignmentRequired(true);
        ((CalendarEvent) mDraft).setResponsiblePersonChanged(true);
        ((CalendarEvent) mDraft).setResponsiblePerson(CalendarEvent.ResponsiblePerson.create(personId));
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        //Nothing for now
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final LoaderResult loaderResult = (LoaderResult) data;
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) {
            // The post-processed result of the beloveds loader is the list of people offered in
            // the selector.
            final List<Person> collection = (List<Person>) loaderResult.mPostProcessResult;
            // The adapter is built only on the first result, so later loads don't replace the list
            // in the selector.
            if (mBelovedsAdapter == null) {
                mBelovedsAdapter = new BelovedsAdapter(getActivity(), getUri(), collection, this);
                mBelovedsAdapter.setDropDownViewResource(R.layout.spinner_list_high_item_paragraph_with_description);
                mBelovedsSelector.setAdapter(mBelovedsAdapter);
                // The beloved can't be changed when editing an existing event
                if (!mIsNewEntity) {
                    mBelovedsSelector.setEnabled(false);
                }
            }
            //Check if we should load draft
            mIsBelovedsListLoaded = true;
            checkShouldLoadDraft();
        }
    }

    @Override
    public void onOneAsked(final CalendarEvent value, final Bundle arguments) {
        ((CalendarEvent) mDraft).setRecurrentEventAction("update_one");
        super.saveDraftToDatabase();
    }

    @Subscribe
    public void onRefillReminderMedicationLoaded(RestoreContentEvent event) {
        // Acts only on a successful result for the refill medication query, and only while the
        // view exists.
        if (ensureView() && event != null
                && event.mLoaderId == REFILL_REMINDER_MEDICATION_LOADER_ID
                && CareDroidException.isSuccess(event.mResult)) {
            if (event.mContent != null) {
                // Builds a modal viewer URI for the medication's local id under the current
                // person, and hands it to onDraftSaved as the next destination.
                ModuleUri viewMedUri = ModuleUri.performActionViewer();
                viewMedUri.modal();
                Uri uri = viewMedUri.forPerson(getUri())
                        .on("medications")
                        .withId(event.mContent.getLocalId())
                        .build();
                onDraftSaved(true, uri);
            } else {
                // The medication is not available locally
                CareDroidToast.showText(getContext(),
                        getString(R.string.module_medication_refill_med_not_synced),
                        CareDroidToast.Style.ALERT, 0);
            }
        }
    }

    @Override
    public void onSegmentUserLoaded(Person person) {
        // getEmptyDraft reads mPersonYou.getId(), so it must be set before checkShouldLoadDraft
        // can load a draft.
        mPersonYou = person;
        checkShouldLoadDraft();
    }

    @Override
    public void onSegmentsLoaded() {
        checkShouldLoadDraft();
    }

    @Override
    public void prepareDraftForCommit() {
        // For a single-person URI, the draft always takes mPersonSelected, so mPersonSelected must
        // not be null here. For "everyone", the current selector item is used only if no person id
        // was set yet.
        if (!ModuleUri.isEveryone(getUri())) {
            ((CalendarEvent) mDraft).setPersonId(mPersonSelected.getId());
            ((CalendarEvent) mDraft).setPersonLocalId(mPersonSelected.getLocalId());
        } else if (TextUtils.isEmpty(((CalendarEvent) mDraft).getPersonId())) {
            fillDraft((Person) mBelovedsSelector.getSelectedItem());
        }
        // createdAt is set once, on the first commit; updatedAt takes the same timestamp on every
        // commit.
        final String timeNowUTCStr = ViewGroupUtilsApi14.getTimeNowUTCStr();
        if (TextUtils.isEmpty(((CalendarEvent) mDraft).getCreatedAt())) {
            ((CalendarEvent) mDraft).setCreatedAt(timeNowUTCStr);
        }
        ((CalendarEvent) mDraft).setUpdatedAt(timeNowUTCStr);
    }

    @Override
    public void prepareDraftFromFields() {
        ((CalendarEvent) mDraft).setTitle(mTitle.getTrimmedText());
        ((CalendarEvent) mDraft).setLocation(mLocation.getTrimmedText());
        ((CalendarEvent) mDraft).setDescription(mDescription.getTrimmedText());
        ((CalendarEvent) mDraft).computeTimeMetaDatas(getTime(mStartTime), getTime(mEndTime));
        updateStartsAndEndsAt((CalendarEvent) mDraft);
    }

    /**
     * With no assignee, the text row shows "needs volunteer" or "no one assigned", depending on
     * isAssignmentRequired. With an assignee, the beloved row is shown at once and
     * RefreshAssignTask fills in its name and avatar in the background.
     */
    public final void refreshAssignView() {
        final CalendarEvent.ResponsiblePerson p = ((CalendarEvent) mDraft).getResponsiblePerson();
        if (p == null) {
            if (((CalendarEvent) mDraft).isAssignmentRequired()) {
                mAssignViewText.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert_everyone_assign_to_change));

                mAssignViewBeloved.setVisibility(View.GONE);
                mAssignViewText.setVisibility(View.VISIBLE);
            } else {
                mAssignViewText.setText(getString(R.string.module_calendar_edit_accessibility_pick_no_assigned));
                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert_everyone_assign_to_change));

                mAssignViewBeloved.setVisibility(View.GONE);
                mAssignViewText.setVisibility(View.VISIBLE);
            }
        } else {
            final RefreshAssignTask task = new RefreshAssignTask(mAssignViewBeloved, (CalendarEvent) mDraft);
            task.executeOnExecutor(AsyncTaskCompat.sDefaultExecutor, new String[]{p.getServerId()});
            mAssignViewText.setVisibility(View.GONE);
            mAssignViewBeloved.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the current times into the four picker widgets so that opening a picker starts from
     * the stored values.
     */
    public final void refreshTimeListeners() {
        mStartDateBton.setDate(mStartTime.toLocalDate());
        mStartTimeBton.setLocalTime(mStartTime.toLocalTime());
        mEndDateBton.setDate(mEndTime.toLocalDate());
        mEndTimeBton.setLocalTime(mEndTime.toLocalTime());
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (ensureView() && mDraft != null) {
            mTitle.setText(((CalendarEvent) mDraft).getTitle());
            mLocation.setText(((CalendarEvent) mDraft).getLocation());
            mDescription.setText(((CalendarEvent) mDraft).getDescription());
            refreshTimeListeners();
            // Runs the start date and time through the update methods so that all four labels are
            // formatted and the end is checked against the start.
            updateDate(mStartDateBton, mStartTime.toLocalDate());
            updateTime(mStartTimeBton, mStartTime.toLocalTime());
            // A new event whose first reminder is "none" is reset to the index-5 default. Both
            // branches then select the spinner item matching reminder1.
            boolean setDefaultReminder = ObjectsCompat.equals(((CalendarEvent) mDraft).getReminder1(), ReminderChoicesAdapter.getNone().first) && mIsNewEntity;
            if (setDefaultReminder) {
                ((CalendarEvent) mDraft).setReminder1(ReminderChoicesAdapter.sReminderChoices.get(5).first);
                mAlertSpinner1.setSelectedItemPosition(ReminderChoicesAdapter.positionFromValue(((CalendarEvent) mDraft).getReminder1()));
            } else {
                mAlertSpinner1.setSelectedItemPosition(ReminderChoicesAdapter.positionFromValue(((CalendarEvent) mDraft).getReminder1()));
            }
            mAlertSpinner2.setSelectedItemPosition(ReminderChoicesAdapter.positionFromValue(((CalendarEvent) mDraft).getReminder2()));
            // For an existing event in "everyone" mode, the selector is locked and moved to the
            // beloved whose id matches the draft's person id.
            if (ModuleUri.isEveryone(getUri()) && !mIsNewEntity) {
                mBelovedsSelector.setEnabled(false);
                mBelovedsSelector.setSelection(position -> TextUtils.equals(((Person) mBelovedsAdapter.mCollection.get(position)).getId(), ((CalendarEvent) mDraft).getPersonId()));
            }
            // Refill reminders can't be made recurring, and customized instances of a series can't
            // change their rule. For refill events, the label with its clickable medication link
            // is shown and the from and to rows are hidden.
            final boolean isRefillEvent = ((CalendarEvent) mDraft).isRefillReminder();
            mRruleBton.setEnabled(!((CalendarEvent) mDraft).isCustomizedRecurringEvent() && !isRefillEvent);
            mRruleNotAllowed.setVisibility(((CalendarEvent) mDraft).isRefillReminder() ? View.VISIBLE : View.GONE);

            if (isRefillEvent) {
                String link = getString(R.string.module_calendar_edit_rrule_no_allowed_label_part);
                mRruleNotAllowed.setText(getString(R.string.module_calendar_edit_rrule_no_allowed_label, link));
                mRruleNotAllowed.clickify(CareDroidTheme.getInstance().getColorPrimary(), this, link);
                mFromRow.setVisibility(View.GONE);
                mToRow.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(((CalendarEvent) mDraft).getRRule())) {
                mRruleBton.setText(getString(R.string.module_calendar_edit_does_not_repeat));
            } else {
                // formatRule may return null here for a rule the picker can't handle.
                mRruleBton.setText(formatRule(((CalendarEvent) mDraft).getRRule()));
            }
            refreshAssignView();
            // The reminder warning task runs only when a person is selected.
            if (mPersonSelected != null) {
                final RefreshAlertTask task = new RefreshAlertTask(mCantRemindBton, mPersonSelected);
                task.executeOnExecutor(AsyncTaskCompat.sDefaultExecutor, new Void[0]);
            }
        }
    }

    @Override
    public boolean saveDraftToDatabase() {
        // An instance of a recurring series that isn't customized isn't saved here. A dialog asks
        // whether to update one or all, and onOneAsked or onAllAsked do the save. False is
        // returned either way, and nothing is shown or saved while the fragment is paused.
        if (!TextUtils.isEmpty(((CalendarEvent) mDraft).getRecurringEventId()) && !((CalendarEvent) mDraft).isCustomizedRecurringEvent()) {
            if (!mIsPaused) {
                Object dialog = mFragmentManager.findFragmentByTag(FRAG_TAG_CUSTOM_REC_EVENT_DIALOG);
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                if (dialog != null) {
                    ft.remove((Fragment) dialog);
                }
                Bundle title = null;
                mCustomRecurrentEventDialogFragment = CustomRecurrentEventDialogFragment.newInstance(ModuleUri.getEntityId(getUri()), R.string.custom_recurrent_event_update_all, R.string.custom_recurrent_event_update_one, title);
                mCustomRecurrentEventDialogFragment.setCallback(this);
                mCustomRecurrentEventDialogFragment.show(ft, FRAG_TAG_CUSTOM_REC_EVENT_DIALOG, false);
            }
            return false;
        } else {
            return super.saveDraftToDatabase();
        }
    }

    /**
     * Formats the millis through the default zone for display.
     */
    public final void setDate(ComponentFormFieldDatePicker btn, long startTime) {
        final LocalDate localTime = new LocalDate(startTime);
        final String format = localTime.toString(DateUtils.FULL_DATE_FORMAT);
        btn.setText(format);
    }

    public final void setTime(ComponentFormFieldTimePicker btn, long startTime) {
        final LocalTime localTime = new LocalTime(startTime);
        final String format = localTime.toString(DateUtils.H_M_FORMAT);
        btn.setText(format);
    }

    /**
     * Replaces only the date part of the start or the end. An end earlier than the start is set
     * equal to the start, so picking an end date before the start date copies the start date and
     * time. A change to the start is not checked against the end. Both date labels and the end
     * time label are rewritten, since the end may have been clamped, and then the pickers are
     * synced.
     */
    public final void updateDate(ComponentFormFieldDatePicker view, LocalDate date) {
        LocalDateTime start = mStartTime;
        LocalDateTime end = mEndTime;
        if (view == mStartDateBton) {
            start = start.withDate(date.year().get(), date.monthOfYear().get(), date.dayOfMonth().get());
        } else {
            // mEndDateBton
            end = end.withDate(date.year().get(), date.monthOfYear().get(), date.dayOfMonth().get());
            if (end.isBefore(start)) {
                end = start;
            }
        }
        final long startTime = start.toDateTime().getMillis();
        final long endTime = end.toDateTime().getMillis();
        mStartTime = start;
        mEndTime = end;
        setDate(mStartDateBton, startTime);
        setDate(mEndDateBton, endTime);
        setTime(mEndTimeBton, endTime);
        refreshTimeListeners();
    }

    /**
     * Stores both times as UTC strings. For example, a 10:00 start in a zone two hours ahead of
     * UTC yields a string ending in T08:00:00Z.
     */
    public final void updateStartsAndEndsAt(CalendarEvent calendarEvent) {
        String startsAt = ViewGroupUtilsApi14.getTimeSwitchedToTZ(getTime(mStartTime), "UTC").format("%Y-%m-%dT%H:%M:%SZ");
        String endAt = ViewGroupUtilsApi14.getTimeSwitchedToTZ(getTime(mEndTime), "UTC").format("%Y-%m-%dT%H:%M:%SZ");
        calendarEvent.setStartsAt(startsAt);
        calendarEvent.setEndAt(endAt);
    }

    /**
     * Same clamping as updateDate, applied to the time of day. For example, with a 10:00 start,
     * choosing a 09:30 end on the same day sets the end to 10:00. The end date label is rewritten
     * too, since clamping can move the end's date.
     */
    public final void updateTime(ComponentFormFieldTimePicker view, LocalTime time) {
        LocalDateTime start = mStartTime;
        LocalDateTime end = mEndTime;
        if (view == mStartTimeBton) {
            start = start.withTime(time.hourOfDay().get(), time.minuteOfHour().get(), time.secondOfMinute().get(), time.millisOfSecond().get());
        } else {
            // mEndTimeBton
            end = end.withTime(time.hourOfDay().get(), time.minuteOfHour().get(), time.secondOfMinute().get(), time.millisOfSecond().get());
            if (end.isBefore(start)) {
                end = start;
            }
        }
        final long startTime = start.toDateTime().getMillis();
        final long endTime = end.toDateTime().getMillis();
        mStartTime = start;
        mEndTime = end;
        setTime(mStartTimeBton, startTime);
        setTime(mEndTimeBton, endTime);
        setDate(mEndDateBton, endTime);
        refreshTimeListeners();
    }

    /**
     * Carries the selection that opened the editor: as JSON inside the URI's action parameters
     * through toActionParameters and fromActionParameters, or as a Parcelable.
     */
    public static class SelectedEventInfos implements Parcelable {

        public final long mEventId;
        public final long mSelectedTime;
        public final long mStartTime;
        public final long mEndTime;
        public final boolean mQuickEvent;

        public SelectedEventInfos(long eventId, long selectedTime, long startTime, long endTime, boolean quickEvent) {
            mEventId = eventId;
            mSelectedTime = selectedTime;
            mStartTime = startTime;
            mEndTime = endTime;
            mQuickEvent = quickEvent;
        }

        /**
         * Events built from a CalendarController selection are never marked as quick events;
         * toMillis(true) ignores the DST flag when converting.
         */
        public static SelectedEventInfos create(CalendarController.EventInfo event) {
            final long id = event.id;
            final long selectedTime = event.selectedTime.toMillis(true);
            final long startTime = event.startTime.toMillis(true);
            final long endTime = event.endTime.toMillis(true);
            boolean quickEvent = false;
            return new SelectedEventInfos(id, selectedTime, startTime, endTime, quickEvent);
        }

        public static SelectedEventInfos fromActionParameters(String actionParameters) {
            // The parameter is URI-decoded before it is parsed as JSON.
            return GsonFactory.getCacheFactory().fromJson(Uri.decode(actionParameters), SelectedEventInfos.class);
        }

        public String toActionParameters() {
            return GsonFactory.getCacheFactory().toJson(this);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SelectedEventInfos{");
            sb.append("mEventId=").append(mEventId);
            sb.append(", mSelectedTime=").append(mSelectedTime);
            sb.append(", mStartTime=").append(mStartTime);
            sb.append(", mEndTime=").append(mEndTime);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; any non-zero byte means
         * a quick event.
         */
        public SelectedEventInfos(Parcel in) {
            this.mEventId = in.readLong();
            this.mSelectedTime = in.readLong();
            this.mStartTime = in.readLong();
            this.mEndTime = in.readLong();
            this.mQuickEvent = in.readByte() != 0;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.mEventId);
            dest.writeLong(this.mSelectedTime);
            dest.writeLong(this.mStartTime);
            dest.writeLong(this.mEndTime);
            dest.writeByte((byte) (this.mQuickEvent ? 1 : 0));
        }

        public static final Parcelable.Creator<SelectedEventInfos> CREATOR = new Parcelable.Creator<SelectedEventInfos>() {
            public SelectedEventInfos createFromParcel(Parcel source) {
                return new SelectedEventInfos(source);
            }

            public SelectedEventInfos[] newArray(int size) {
                return new SelectedEventInfos[size];
            }
        };
    }

    /**
     * Choosing a beloved writes that person's ids into the draft at once.
     */
    public class BelovedsSelectorListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            fillDraft((Person) mBelovedsAdapter.mCollection.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class TimeListener implements ComponentTimePickerDialog.OnTimeSetListener {
        public ComponentFormFieldTimePicker mView;

        public TimeListener(ComponentFormFieldTimePicker view) {
            mView = view;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Builds the time from midnight, so seconds and millis are zero when it reaches
            // updateTime.
            final LocalTime localTime = LocalTime.MIDNIGHT.withHourOfDay(hour).withMinuteOfHour(minute);
            updateTime(mView, localTime);
        }
    }

    public class DateListener implements ComponentFormFieldDatePicker.OnDateSetListener {
        public final ComponentFormFieldDatePicker mView;

        public DateListener(ComponentFormFieldDatePicker view) {
            mView = view;
        }

        @Override
        public void onDateSet(LocalDate date) {
            updateDate(mView, date);
        }

        @Override
        public void onDateCleared() {
            //Nothing
        }
    }

    public class AlertSelectedListener implements AdapterView.OnItemClickListener {
        public final ComponentFormFieldSpinner mSpinner;

        public AlertSelectedListener(ComponentFormFieldSpinner spinner) {
            mSpinner = spinner;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // The clicked position indexes sReminderChoices directly; the value stored on the
            // draft is the choice's first element.
            ReminderChoicesAdapter.ReminderChoice choice = ReminderChoicesAdapter.sReminderChoices.get(position);
            if (choice != null) {
                if (mSpinner == mAlertSpinner1) {
                    ((CalendarEvent) mDraft).setReminder1(choice.first);
                } else if (mSpinner == mAlertSpinner2) {
                    ((CalendarEvent) mDraft).setReminder2(choice.first);
                }
            }
        }
    }

    public class RecurrenceRuleClickListener implements View.OnClickListener, RecurrencePickerDialog.OnRecurrenceSetListener {
        @Override
        public void onClick(View v) {
            // Any picker already showing is dismissed before a new one is created with the start
            // time, the default timezone id and the current rule.
            mRecurrencePickerDialog = (RecurrencePickerDialog) mFragmentManager.findFragmentByTag(FRAG_TAG_RECURRENCE_PICKER);
            if (mRecurrencePickerDialog != null) {
                mRecurrencePickerDialog.dismissAllowingStateLoss();
                mRecurrencePickerDialog = null;
            }
            final Bundle arguments = new Bundle();
            arguments.putLong("bundle_event_start_time", mStartTime.toDateTime().getMillis());
            arguments.putString("bundle_event_time_zone", TimeZone.getDefault().getID());
            arguments.putString("bundle_event_rrule", ((CalendarEvent) mDraft).getRRule());
            RecurrencePickerDialog dialog = new RecurrencePickerDialog();
            dialog.setArguments(arguments);
            dialog.mRecurrenceSetListener = this;
            mRecurrencePickerDialog = dialog;
            mRecurrencePickerDialog.show(mFragmentManager, FRAG_TAG_RECURRENCE_PICKER);
        }

        @Override
        public void onRecurrenceSet(String rrule) {
            // A rule that formatRule can describe makes the draft a RecurringEventInstance; a null
            // or unsupported rule clears the rule and makes it a plain CalendarEvent.
            final String text = formatRule(rrule);
            if (!TextUtils.isEmpty(text)) {
                mRruleBton.setText(text);
                mRruleBton.setEnabled(true);
                ((CalendarEvent) mDraft).setRRule(rrule);
                ((CalendarEvent) mDraft).setType("RecurringEventInstance");
            } else {
                ((CalendarEvent) mDraft).setRRule(null);
                mRruleBton.setText(getString(R.string.module_calendar_edit_does_not_repeat));
                ((CalendarEvent) mDraft).setType("CalendarEvent");
            }
        }
    }

    /**
     * Looks up the selected person's caregiver settings by local id. The warning button is hidden
     * when email or push calendar reminders are on, and shown otherwise. If no settings row is
     * found, its visibility is left unchanged.
     */
    public class RefreshAlertTask extends AsyncViewTask {
        public final Person mPerson;

        public RefreshAlertTask(View view, Person person) {
            super(view);
            mPerson = person;
        }

        @Override
        public Object doInBackground(final Object[] params) {
            CareGiverSettings settings = null;
            try {
                QueryBuilder<CareGiverSettings, ?> qb = Content.get().getBaseDao(CareGiverSettings.class).queryBuilder();
                qb.where().eq("person_local_id", mPerson.getLocalId());
                settings = qb.queryForFirst();
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to load contact for assignment", e);
            }
            return settings;
        }

        @Override
        public void onPostExecute(final Object result) {
            final CareGiverSettings settings = (CareGiverSettings) result;
            final View view = getAttachedView();
            if (settings != null && view != null && CalendarEditFragment.this.ensureView()) {
                // No view if either of these settings are enabled
                if (settings.mReceiveEmailCalendarReminders || settings.mReceivePushNotificationCalendarReminders) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Loads the contact whose contact_for_person_id matches the assignee's server id. It copies
     * the avatar, id and resolved name into the draft's responsible person, then updates the
     * beloved row and the alert text. If no contact is found, nothing changes.
     */
    public class RefreshAssignTask extends AsyncViewTask {
        public final CalendarEvent mCalendarEvent;

        public RefreshAssignTask(View view, CalendarEvent calendarEvent) {
            super(view);
            mCalendarEvent = calendarEvent;
        }

        @Override
        public Object doInBackground(final Object[] params) {
            Contact c = null;
            try {
                String personId = (String) params[0];
                Content content = Content.get();
                QueryBuilder<Contact, ?> qb = content.getBaseDao(Contact.class).queryBuilder();
                qb.where().eq("contact_for_person_id", personId);
                PreparedQuery<Contact> contactQuery = qb.prepare();
                c = content.getBaseDao(Contact.class).queryForFirst(contactQuery);
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to load contact for assignment", e);
            }
            return c;
        }

        @Override
        public void onPostExecute(final Object result) {
            final Contact contact = (Contact) result;
            final View view = getAttachedView();
            final BaseActivity baseActivity = CalendarEditFragment.this.getBaseActivity();
            if (contact != null && view != null && CalendarEditFragment.this.ensureView()) {
                // The "you" string resource is passed along with the session's person id, so the
                // name can be resolved to it when the contact belongs to the session person.
                final String bestName = Contact.resolveNameFromSession(baseActivity, contact.getContactForPersonId(), SessionController.getInstance().getPersonId(), contact.getBestName(), R.string.you);
                CalendarEvent.ResponsiblePerson resp = mCalendarEvent.getResponsiblePerson();
                resp.setAvatarSmaller(contact.getAvatarMedium());
                resp.setServerId(contact.getContactForPersonId());
                resp.setBestNameOrYou(bestName);
                resp.setBestNameOrYouTruncated(bestName);
                mCalendarEvent.setResponsiblePerson(resp);
                final TextView bestNameView = (TextView) view.findViewById(R.id.list_item_beloved_name);
                bestNameView.setText(bestName);
                final AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_beloved_avatar);
                avatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

                mWillAlertAssignText.setText(getString(R.string.module_calendar_edit_alerts_will_alert, bestName));
            }
        }
    }

    /**
     * The Assignment property is sent only when the assignee changed. For example: no person and
     * not required gives "Unassigned"; no person and required gives "Needs volunteer"; a person
     * whose server id equals the session person id gives "Assigned to me"; any other person with a
     * server id gives "Assigned to helper". Partner and content tag are always sent.
     */
    @Override
    public void addAdditionalEventProperties(AnalyticsProperty analyticsProperty) {
        if (((CalendarEvent) mDraft).isResponsiblePersonChanged()) {
            CalendarEvent.ResponsiblePerson person = ((CalendarEvent) mDraft).getResponsiblePerson();
            String responsiblePerson = person == null && !((CalendarEvent) mDraft).isAssignmentRequired() ? "Unassigned" :
                    person != null && !TextUtils.isEmpty(person.getServerId()) || !((CalendarEvent) mDraft).isAssignmentRequired() ?
                            person != null && person.getServerId().equals(SessionController.getInstance().getPersonId()) ? "Assigned to me" :
                                    person != null && !TextUtils.isEmpty(person.getServerId()) ?
                                            "Assigned to helper" : null : "Needs volunteer";
            if (responsiblePerson != null)
                analyticsProperty.customProperty("Assignment", responsiblePerson);
        }

        analyticsProperty.customProperty("Partner", ((CalendarEvent) mDraft).getPartner());
        analyticsProperty.customProperty("Content tag", ((CalendarEvent) mDraft).getPrepopulatedContentTag());
    }

    @Override
    public void cancelEditFragment() {
        // Lets onDestroy delete a stored quick event when the user backs out instead of saving.
        mAllowToDelete = true;
        super.cancelEditFragment();
    }
}
