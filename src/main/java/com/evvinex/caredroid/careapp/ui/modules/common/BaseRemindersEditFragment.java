/*
 * Lists reminders as editable rows and records the user's edits in an in-memory cache that maps
 * each reminder to a State operation. onCreate builds the shared recurrence keywords and a
 * RemindersLoader. onCreateView asks Content to run that loader, which calls the subclass's
 * fillCache. A successful ContentOperationEvent carrying LOADER_ID then rebuilds the rows from the
 * cache. Tapping a row's time or frequency text opens a picker whose listener updates the
 * reminder, marks it UPDATED unless it is CREATED, and rebinds the row. The remove icon marks the
 * reminder DELETED or drops it, and isChanged reports whether any entry is no longer UNCHANGED.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import lombok.SneakyThrows;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.components.ComponentTimePickerDialog;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.RecurrenceCustomPicker;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.evvinex.caredroid.utils.RunnableExt;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Base fragment that displays and allows the user to add/modify/remove reminders.
 */
public abstract class BaseRemindersEditFragment<PARENT, REMINDER extends Reminder,
        CACHE extends BaseRemindersEdit<REMINDER>> extends BaseFragment {

    public static final String TAG = BaseRemindersEditFragment.class.getCanonicalName();
    /**
     * Recurrence keywords shared by all instances, set once in onCreate to the same list object as
     * EventRecurrenceUtils.FORMAT_CONSTANTS; it stays null until the first onCreate, so
     * isFrequencyText must not run before then.
     */
    public static List<String> sRecurrenceConstants;

    /**
     * One static id for every instance and subclass, used both to start the load and to pick
     * matching ContentOperationEvents, so an event from any fragment of this family passes the id
     * check.
     */
    public static final long LOADER_ID =
            Authorities.createLoaderId(BaseRemindersEditFragment.TAG, "loader.id");

    private static final String FRAG_TAG_TIME_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimePicker");
    /**
     * Tag under which the frequency picker is added to the child fragment manager.
     */
    public static final String FRAG_TAG_RECURRENCE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagRecurrencePicker");

    /**
     * Shared formatter; ReminderTimeClickListener changes the time zone of its input time format,
     * which affects every user of this instance.
     */
    public static Formatter.CZFormatter sFormatter = Formatter.CZFormatter.getInstance();

    @BindView(R.id.module_reminders_edit_root)
    public LinearLayout mRootView;

    @BindView(R.id.module_reminders_edit_container)
    public LinearLayout mContainer;

    @BindView(R.id.list_item_reminder_edit_add_text)
    public TextView mAddView;

    /**
     * Cleared in onDestroyView, where its listener is dropped first so the dialog cannot call back
     * into a destroyed view.
     */
    public FrequencyPickerDialog mFrequencyPicker;

    /**
     * Set when a successful load event arrives; from then on loadReminders starts no new load,
     * including when the view is recreated.
     */
    public boolean mLoaded;

    /**
     * Created in onCreate; it owns the edit cache that isChanged, the rebuilt rows and every
     * listener share.
     */
    public RemindersLoader<PARENT, REMINDER, CACHE> mRemindersLoader;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_reminders_edit;
    }

    /**
     * Create a new reminder entity.
     */
    public abstract REMINDER createReminder();

    /**
     * Resolve the color for a particular action (render, add new...) based on the current edit state.
     */
    public abstract int resolveColorFromAction(Context context, CACHE editState, Action action);

    /**
     * Ensure that user have the ability to perform a particular action based on the current edit state.
     */
    public abstract boolean ensureAction(CACHE editState, Action action);

    /**
     * Fill the cache about the current editable state.
     */
    public abstract void fillCache(CACHE editState);

    /**
     * Create the cache.
     */
    public CACHE createCache() {
        // Instantiates the class given as the third type argument (index 2, CACHE) of this
        // subclass's generic superclass through its no-argument constructor; any exception returns
        // null, and that null then goes to the loader as its cache.
        try {
            return (CACHE) ReflectUtils.getSuperClazzGeneric(this.getClass(), 2).newInstance();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Check if changes were made on reminders
     *
     * @return True if there are changes
     */
    public boolean isChanged() {
        // No loader yet, or a cache with no entries, counts as unchanged. A reminder created and
        // then removed is dropped from the cache by RemoveReminderListener, so it no longer
        // counts, while one only edited counts as UPDATED.
        if (mRemindersLoader != null) {
            Set<Map.Entry<REMINDER, State>> entries = mRemindersLoader.mEditCache.entrySet();
            for (Map.Entry<REMINDER, State> entry : entries) {
                final State state = entry.getValue();
                if (state.getOperation() != State.Operation.UNCHANGED) {
                    return true;
                }
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------
    // Overridden from BaseFragment.
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static guard, so only the first instance builds the list and later instances reuse it.
        if (sRecurrenceConstants == null) {
            // getActivity must be non-null here, though it is only used when the keyword list has
            // not been built yet.
            Context activity = getActivity();
            // Build the shared list of recurrence keywords once.
            if (EventRecurrenceUtils.FORMAT_CONSTANTS == null) {
                // Keywords come from a string array resource plus two strings for each entry of
                // EventRecurrence.DAYS, all added to one list.
                Resources resources = activity.getResources();
                EventRecurrenceUtils.FORMAT_CONSTANTS = new ArrayList<>();
                EventRecurrenceUtils.FORMAT_CONSTANTS.addAll(
                        Arrays.asList(resources.getStringArray(R.array.repeat_rules_additional_keywords)));
                for (int day : EventRecurrence.DAYS) {
                    EventRecurrenceUtils.FORMAT_CONSTANTS.add(ViewGroupUtilsApi14.dayToString(day, 20));
                    EventRecurrenceUtils.FORMAT_CONSTANTS.add(ViewGroupUtilsApi14.dayToString(day, 10));
                }
            }
            // Aliases rather than copies the list, so both statics see the same entries;
            // bindReminderView copies it before appending per-row text.
            sRecurrenceConstants = EventRecurrenceUtils.FORMAT_CONSTANTS;
        }

        // Create the reminders loader.
        mRemindersLoader = new RemindersLoader<PARENT, REMINDER, CACHE>(this, getUri(), createCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound fields are read right after super returns, so they must be bound by then.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // getLayoutTransition returns null unless the layout gives these containers a
        // LayoutTransition; enabling CHANGING also animates size changes, not only adds and
        // removes.
        mRootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        mContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // With no start delay, the remaining rows start moving as soon as a row is removed rather
        // than after it has disappeared.
        mContainer.getLayoutTransition().setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

        // Requested on each view creation; the guards in loadReminders prevent a second run.
        loadReminders();
        return v;
    }

    @Override
    public void onDestroyView() {
        if (mFrequencyPicker != null) {
            mFrequencyPicker.mFrequencySetListener = null;
            mFrequencyPicker = null;
        }
        super.onDestroyView();
    }

    //----------------------------------------------------------------------------------------------
    // Events.
    //----------------------------------------------------------------------------------------------

    @Subscribe
    public void onContentOperation(ContentOperationEvent event) {
        // The null check on event comes before mLoaderId is read; a failure with this id is
        // reported and leaves mLoaded false, so a later view creation tries again.
        if (ensureView() && event != null && event.mLoaderId == LOADER_ID) {
            if (event.isSuccess()) {
                mLoaded = true;
                // The view may be gone or the fragment detached when the event arrives; mLoaded is
                // still set, but no rows are built.
                if (mView != null && isAdded()) {
                    CACHE editState = mRemindersLoader.mEditCache;

                    // Clear the reminders container.
                    mContainer.removeAllViews();

                    // Fill the reminders container.
                    for (Map.Entry<REMINDER, State> entry : editState.entrySet()) {
                        REMINDER reminder = entry.getKey();
                        State state = entry.getValue();

                        // Skip reminders marked as deleted.
                        if (state.getOperation() != State.Operation.DELETED) {
                            // Rows are added in the cache's iteration order, and each gets its own
                            // listeners bound to its entry.
                            View reminderView = newReminderView(mContainer, editState, reminder);
                            bindReminderView(reminderView, reminder, editState);
                            mContainer.addView(reminderView);
                        }
                    }

                    // Recolor the add text.
                    mAddView.setTextColor(resolveColorFromAction(getActivity(), editState, Action.CREATE_TIME));
                }
            } else {
                // Only failures with this loader id reach the report.
                CareDroidBugReport.report("Failed while trying to create reminder edit", event.mResult);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Helpers.
    //----------------------------------------------------------------------------------------------

    /**
     * Returns true if the text contains one of the recurrence keywords.
     */
    private static boolean isFrequencyText(String text) {
        // Matches substrings of the lower-cased text, so text holding a keyword anywhere counts;
        // the time listener ignores such text and the frequency listener accepts it.
        for (String constant : sRecurrenceConstants) {
            if (text.toLowerCase().contains(constant)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips when a load already succeeded or one with LOADER_ID is still running, which avoids a
     * duplicate load when the view is recreated mid-load.
     */
    public final void loadReminders() {
        if (!mLoaded && !Content.get().edit().isLoading(LOADER_ID)) {
            Content.get().edit().perform(LOADER_ID, mRemindersLoader, null);
        }
    }

    /**
     * Returns a new inflated reminder view.
     */
    public final View newReminderView(LinearLayout container, CACHE editState, REMINDER reminder) {
        // Inflated with mContainer for layout parameters but not attached; the caller adds it.
        View v = CareDroidTheme.from(getActivity()).inflate(R.layout.list_item_reminder_edit, mContainer, false);

        ImageView removeIcon = (ImageView) v.findViewById(R.id.list_item_reminder_edit_icon);
        // The listener keeps the container and this row so it can later remove exactly this view.
        removeIcon.setOnClickListener(new RemoveReminderListener<PARENT, REMINDER, CACHE>(this, container, v, reminder, editState));
        removeIcon.setColorFilter(resolveColorFromAction(getActivity(), editState, Action.REMOVE_TIME));
        return v;
    }

    /**
     * Bind a reminder to the given view.
     */
    public final void bindReminderView(View v, REMINDER reminder, CACHE editState) {
        // A reminder no longer in the cache, such as one removed by RemoveReminderListener, is not
        // rebound.
        if (editState.containsKey(reminder)) {
            // Copies the shared keyword list so adding this row's time and rule never changes the
            // static list.
            List<String> spannableTexts = new ArrayList<String>(sRecurrenceConstants);

            // An empty rule text is left out of the span list but is still set as the frequency
            // text.
            String frequencyWeek = EventRecurrenceUtils.formatRRule(getActivity(), reminder.getRRule());
            String time = sFormatter.formatTimeFrom24H(reminder.getRemindAt());
            spannableTexts.add(time);

            if (!TextUtils.isEmpty(frequencyWeek))
                spannableTexts.add(frequencyWeek);

            // Ensure frequency.
            ComponentSpannableTextView frequencyText = (ComponentSpannableTextView) v.findViewById(R.id.list_item_reminder_edit_frequency_text);
            if (frequencyText != null) {
                frequencyText.setText(frequencyWeek);
                // Both text views get the same span list and each gets its own click listener; the
                // listeners decide from the clicked text, through isFrequencyText, whether the tap
                // is theirs.
                frequencyText.spannify(resolveColorFromAction(getActivity(), editState, Action.EDIT_FREQUENCY), true, ComponentSpannableTextView.CustomUrlSpan.class,
                        new ReminderFrequencyClickListener<PARENT, REMINDER, CACHE>(this, reminder, editState), spannableTexts);
            }

            // Ensure time.
            ComponentSpannableTextView timeText = (ComponentSpannableTextView) v.findViewById(R.id.list_item_reminder_edit_time_text);
            if (timeText != null) {
                timeText.setText(time);
                timeText.spannify(resolveColorFromAction(getActivity(), editState, Action.EDIT_TIME), true, ComponentSpannableTextView.CustomUrlSpan.class,
                        new ReminderTimeClickListener<PARENT, REMINDER, CACHE>(this, reminder, editState), spannableTexts);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Internal classes.
    //----------------------------------------------------------------------------------------------

    public static enum Action {
        /**
         * Passed to resolveColorFromAction and ensureAction; here CREATE_TIME only colors the add
         * text, REMOVE_TIME the remove icon, and EDIT_TIME and EDIT_FREQUENCY the two text views
         * and their pickers.
         */
        CREATE_TIME,
        REMOVE_TIME,
        EDIT_TIME,
        EDIT_FREQUENCY
    }

    /** Loader that fills the edit cache for the reminders edit fragment. */
    public static final class RemindersLoader<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> implements RunnableExt {

        /**
         * Weak, so a pending load does not keep a destroyed fragment alive; when the reference is
         * cleared, run does nothing and the cache is not filled.
         */
        public final WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>> mFragmentRef;
        public final Uri mUri;
        /**
         * The same object the fragment reads back in onContentOperation and isChanged.
         */
        public final CACHE mEditCache;

        public Settings mPersonSettings;

        public RemindersLoader(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, Uri uri, CACHE editCache) {
            mFragmentRef = new WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>>(fragment);
            mUri = uri;
            mEditCache = editCache;
        }

        @Override
        @SneakyThrows
        public void run() {
            BaseRemindersEditFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // The person id comes from mUri, so the URI must carry one for the lookup.
                mPersonSettings = OrmLiteUtils.queryBy(Settings.class, "person_local_id", ModuleUri.getPersonId(mUri));

                // Fill edit cache.
                fragment.fillCache(mEditCache);
            }
        }
    }

    /**
     * Base listener that holds a weak reference to the fragment and the edit cache.
     */
    public static class BaseReminderListener<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> {

        /**
         * Each listener rechecks this reference on every callback, since a dialog can outlive the
         * fragment.
         */
        public final WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>> mFragmentRef;
        public final CACHE mEditCache;

        /**
         * Takes a raw fragment so that listeners built with raw types can pass theirs.
         */
        public BaseReminderListener(BaseRemindersEditFragment fragment, CACHE editCache) {
            mFragmentRef = new WeakReference<BaseRemindersEditFragment<PARENT, REMINDER, CACHE>>(fragment);
            mEditCache = editCache;
        }
    }

    /**
     * Handles taps on either text view but acts only when the tapped text holds no recurrence
     * keyword, then opens a time picker preset to the reminder's time.
     */
    public static class ReminderTimeClickListener<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> extends BaseReminderListener<PARENT, REMINDER, CACHE>
            implements ComponentSpannableTextView.ClickifyListener {

        public final REMINDER mReminder;

        public ReminderTimeClickListener(BaseRemindersEditFragment fragment, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            mReminder = reminder;
        }

        @Override
        public void onClick(View view, int index, String originalText) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();

            // ensureAction lets the subclass refuse the edit for the current state, in which case
            // no picker is shown.
            if (fragment != null && !isFrequencyText(originalText) && fragment.ensureAction(mEditCache, Action.EDIT_TIME)) {

                Date initDate;
                if (!TextUtils.isEmpty(mReminder.getRemindAt())) {
                    String remindAt = mReminder.getRemindAt();
                    // Falls back to the current time when parsing fails; the exception is only printed.
                    initDate = null;
                    try {
                        // Sets the zone on the shared formatter before parsing so the parsed Date
                        // and the local Time below agree; a stored 08:30, for example, gives hour
                        // 8 and minute 30.
                        sFormatter.mInputSimpleTimeFormat.setTimeZone(TimeZone.getDefault());
                        initDate = sFormatter.mInputSimpleTimeFormat.parse(remindAt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        initDate = new Date();
                    }
                }
                else {
                    initDate = new Date();
                }

                Time now = new Time();
                now.setToNow();
                // Time.set(long) overwrites every field set by setToNow, so only initDate matters
                // here. If remindAt failed to parse, initDate holds the current time.
                now.set(initDate.getTime());
                // normalize(true) recomputes the fields ignoring DST, giving the hour and minute
                // used to preset the picker.
                now.normalize(true);

                // The picker follows the system 12- or 24-hour preference; TimeListener gets the
                // row view so it can rebind it.
                ComponentTimePickerDialog timePickerDialog = new ComponentTimePickerDialog(fragment.getContext(), new TimeListener<PARENT, REMINDER, CACHE>(fragment, view, mReminder, mEditCache),
                        now.hour, now.minute, DateFormat.is24HourFormat(fragment.getActivity()));
                timePickerDialog.show();
            }
        }
    }

    /**
     * Writes the picked time back to the reminder and rebinds its row.
     */
    public static class TimeListener<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> extends BaseReminderListener<PARENT, REMINDER, CACHE>
            implements ComponentTimePickerDialog.OnTimeSetListener {

        public final View mReminderView;
        public final REMINDER mReminder;

        public TimeListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, View reminderView, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            mReminderView = reminderView;
            mReminder = reminder;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            // Rechecks the cache because the reminder may have been removed while the picker was
            // open.
            if (fragment != null && fragment.ensureAction(mEditCache, Action.EDIT_TIME) && mEditCache.containsKey(mReminder)) {
                Time now = new Time();
                now.setToNow();
                // Keeps today's date and sets the picked hour and minute with zero seconds;
                // normalize fills the derived fields before the conversion to millis.
                now.set(0, minute, hourOfDay, now.monthDay, now.month, now.year);
                now.normalize(true);

                // Stored as a 24-hour string, so hour 19 and minute 5 become 19:05, the form that
                // formatTimeFrom24H and the input time format read back.
                mReminder.setRemindAt(DateUtils.formatDateTime(fragment.getActivity(), now.toMillis(true),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));

                State state = mEditCache.get(mReminder);
                // A CREATED reminder keeps that state so it stays marked as new rather than
                // updated.
                if (state.getOperation() != State.Operation.CREATED) {
                    state.setOperation(State.Operation.UPDATED);
                }

                // Rebinding rebuilds the spans and listeners with the new time.
                fragment.bindReminderView(mReminderView, mReminder, mEditCache);
            }
        }
    }

    /**
     * Accepts taps on recurrence text, including keywords that carry a number, and opens the
     * recurrence picker for the reminder's rule.
     */
    public static class ReminderFrequencyClickListener<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> extends BaseReminderListener<PARENT, REMINDER, CACHE>
            implements ComponentSpannableTextView.ClickifyListener {

        public final REMINDER mReminder;

        public ReminderFrequencyClickListener(BaseRemindersEditFragment fragment, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            mReminder = reminder;
        }

        @Override
        public void onClick(View view, int index, String originalText) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();

            // The second test replaces the first run of digits with n and looks for an exact
            // keyword, so 'every 3 days' would become 'every n days'.
            if (fragment != null
                    && (isFrequencyText(originalText) || sRecurrenceConstants.contains(originalText.replaceFirst("\\d+", "n")))
                    && fragment.ensureAction(mEditCache, Action.EDIT_FREQUENCY)) {

                Bundle extras = new Bundle();
                // The current rule, possibly null, is passed as the picker's starting value.
                extras.putString("bundle_event_rrule", mReminder.getRRule());

                RecurrenceCustomPicker frequencyPicker = new RecurrenceCustomPicker();

                // Configure the picker for medications.
                if (!(RecurrenceCustomPicker.ViewType.MEDICATION instanceof RecurrenceCustomPicker.ViewType)) {
                    throw new IllegalStateException("View option is not a valid choice");
                }
                // Options are stored directly on the picker before args and show, and the numeric
                // values are passed as given.
                HashMap<RecurrenceCustomPicker.RecurrenceViewOption.Option, Object> viewOptions = new HashMap<>();
                viewOptions.put(RecurrenceCustomPicker.RecurrenceViewOption.Option.END_SPINNER, 4);
                viewOptions.put(RecurrenceCustomPicker.RecurrenceViewOption.Option.RECURRENCE_LIST, R.array.recurrence_cz);
                viewOptions.put(RecurrenceCustomPicker.RecurrenceViewOption.Option.TOGGLE_BTN_DEFAULT, true);
                viewOptions.put(RecurrenceCustomPicker.RecurrenceViewOption.Option.TOGGLE_BTN_VISIBILITY, 8);
                viewOptions.put(RecurrenceCustomPicker.RecurrenceViewOption.Option.CZ_MONTHLY_GROUP, false);
                frequencyPicker.mViewOptions = viewOptions;

                frequencyPicker.args(extras);
                // The listener is set as a field, not through the arguments bundle.
                frequencyPicker.mRecurrenceSetListener = new FrequencyListener<PARENT, REMINDER, CACHE>(fragment, view, mReminder, mEditCache);

                if (frequencyPicker.mViewOptions == null) {
                    throw new IllegalStateException("View option is not a valid choice");
                }

                // Added through the child fragment manager, which ties the picker to this
                // fragment.
                frequencyPicker.show(fragment.getChildFragmentManager(), FRAG_TAG_RECURRENCE_PICKER);
            }
        }
    }

    /**
     * Receives a chosen rule from either picker type and applies it to one reminder and its row.
     */
    public static class FrequencyListener<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> extends BaseReminderListener<PARENT, REMINDER, CACHE>
            implements RecurrencePickerDialog.OnRecurrenceSetListener, FrequencyPickerDialog.OnFrequencySetListener {

        public final View mReminderView;
        public final REMINDER mReminder;

        public FrequencyListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, View reminderView, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            mReminderView = reminderView;
            mReminder = reminder;
        }

        @Override
        public void onRecurrenceSet(String rrule) {
            setRRule(rrule);
        }

        /**
         * TextUtils.equals treats two nulls as equal, so picking the same rule again changes
         * nothing and leaves the state as it was.
         */
        public final void setRRule(String rrule) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            if (fragment != null && fragment.ensureAction(mEditCache, Action.EDIT_FREQUENCY) && mEditCache.containsKey(mReminder)) {
                if (!TextUtils.equals(mReminder.getRRule(), rrule)) {
                    State state = mEditCache.get(mReminder);

                    mReminder.setRRule(rrule);

                    if (state.getOperation() != State.Operation.CREATED) {
                        state.setOperation(State.Operation.UPDATED);
                    }

                    fragment.bindReminderView(mReminderView, mReminder, mEditCache);
                }
            }
        }
    }

    /**
     * Removes a row: a reminder not CREATED needs confirmation and stays in the cache as DELETED,
     * while a CREATED one is dropped at once.
     */
    public static class RemoveReminderListener<PARENT, REMINDER extends Reminder,
            CACHE extends BaseRemindersEdit<REMINDER>> extends BaseReminderListener<PARENT, REMINDER, CACHE>
            implements View.OnClickListener {

        public final LinearLayout mContainer;
        public final View mReminderView;
        public final REMINDER mReminder;

        public RemoveReminderListener(BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment, LinearLayout container,
                View reminderView, REMINDER reminder, CACHE editCache) {
            super(fragment, editCache);
            mContainer = container;
            mReminderView = reminderView;
            mReminder = reminder;
        }

        @Override
        public void onClick(View v) {
            BaseRemindersEditFragment<PARENT, REMINDER, CACHE> fragment = mFragmentRef.get();
            if (fragment != null && fragment.ensureAction(mEditCache, Action.REMOVE_TIME) && mEditCache.containsKey(mReminder)) {
                State state = mEditCache.get(mReminder);
                if (state.getOperation() != State.Operation.CREATED) {
                    final FragmentActivity activity = fragment.getActivity();

                    ComponentAlertDialogBuilder adb = new ComponentAlertDialogBuilder(activity);
                    // The title joins the formatted rule and time with a dash, so the user sees
                    // which reminder is affected.
                    String title = String.format("%s - %s", EventRecurrenceUtils.formatRRule(activity, mReminder.getRRule()),
                            sFormatter.formatTimeFrom24H(mReminder.getRemindAt()));
                    adb.setTitle(title);
                    adb.setMessage(R.string.reminder_dialog_delete_msg);
                    adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Looks the state up again at confirm time; if the reminder has left
                            // the cache meanwhile, nothing is marked or removed.
                            State state = mEditCache.get(mReminder);
                            if (state != null) {
                                // Stays in the cache marked DELETED, so isChanged reports it and
                                // onContentOperation skips it when rebuilding.
                                state.setOperation(State.Operation.DELETED);
                                mContainer.removeView(mReminderView);
                            }
                        }
                    });
                    // Cancel only closes the dialog and leaves the state unchanged.
                    adb.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                    adb.create().show();
                }
                else {
                    // A CREATED reminder is removed from the cache outright, without a dialog, so
                    // isChanged no longer counts it.
                    mEditCache.remove(mReminder);
                    mContainer.removeView(mReminderView);
                }
            }
        }
    }
}
