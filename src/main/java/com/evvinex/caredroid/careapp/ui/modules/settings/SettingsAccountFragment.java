/*
 * Preference screen for one person's account settings: push and email notification switches,
 * reminder activation, time zone and account deletion. onCreate inflates the preferences and looks
 * up every switch and row, and onSegmentPeopleLoaded later fills them from the loaded Person, so
 * it relies on those lookups having already run. Switch changes and time zone picks are written
 * through mContent under this class's updater ids, and the Otto handlers onStoreEvent and
 * onUpdateEvent react to the results. mSync and mFullSync record whether a sync is owed, survive
 * recreation through the saved state, and are acted on once in onDetach.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.PreferenceFragmentCompat;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.pods.timezonepicker.TimeZoneInfo;
import com.evvinex.caredroid.pods.timezonepicker.TimeZonePickerDialog;
import com.evvinex.caredroid.utils.KeyboardUtils;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

public class SettingsAccountFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, TimeZonePickerDialog.OnTimeZoneSetListener {

    public static final String TAG = SettingsAccountFragment.class.getSimpleName();

    /**
     * Action carried in the result URI that exit() sends, so the caller receives the
     * account-changed action for this fragment's URI.
     */
    public static final String ACTION_ACCOUNT_CHANGED = Authorities.createAction("accountChanged");

    /**
     * Tag under which the time zone picker is shown; after recreation, onCreate finds the picker
     * by this tag to reattach its listener.
     */
    public static final String FRAG_TAG_TIMEZONE_PICKER = Authorities.createKeyConst(TAG, "fragmentTagTimeZonePicker");

    /**
     * Loader ids passed with the store calls; onStoreEvent compares event.mLoaderId against both
     * of them to recognise settings writes.
     */
    public static final int CAREGIVER_SETTINGS_UPDATER_ID = Authorities.createLoaderId(TAG, "caregiverSettingsUpdater");

    public static final int SETTINGS_UPDATER_ID = Authorities.createLoaderId(TAG, "settingsUpdater");

    /**
     * Id handed to the delete process; onUpdateEvent treats an update event carrying it as the
     * delete having completed.
     */
    public static final long BELOVED_UPDATER_ID = Authorities.createLoaderId(TAG, "beloved.update.id");

    /**
     * Bundle keys for mSync and mFullSync, written in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String KEY_STATE_SYNC = Authorities.createStateConst(TAG, "state.sync");

    public static final String KEY_STATE_FULL_SYNC = Authorities.createStateConst(TAG, "state.sync.full");

    /**
     * Returned by getScrollableContainer; it gets its list view only in onViewCreated, so it holds
     * no view before then.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /**
     * Starts as the fallback callback and is replaced in onCreate by the parent fragment when
     * there is one; exit and the delete handler send their close requests through it.
     */
    public ModuleCallback mCallback;

    @Nullable
    public Toolbar mToolbar;

    /**
     * Set only by onSegmentPeopleLoaded with a non-null person; click handling returns early while
     * it is null.
     */
    @Nullable
    public Person mPerson;

    /**
     * True once changes were made that should be synced on detach; set by store events, the delete
     * flow and time zone changes.
     */
    public boolean mSync;

    /**
     * Widens the sync in onDetach from this single person to a full sync; it has an effect only
     * when mSync is also true.
     */
    public boolean mFullSync;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneMedicationReminders;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneTrackerReminders;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneCalendarEvents;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneTodos;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneJournal;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneAchievements;

    @Nullable
    public SwitchPreference mBelovedNotificationPhoneOther;

    @Nullable
    public SwitchPreference mBelovedNotificationEmailCalendarEvents;

    @Nullable
    public SwitchPreference mBelovedNotificationEmailTodos;

    @Nullable
    public Preference mBelovedTimeZonePreference;

    @Nullable
    public Preference mBelovedDeleteAccount;

    /**
     * Kept so its listener can be cleared in onDestroy; after recreation it is recovered by tag in
     * onCreate.
     */
    @Nullable
    public TimeZonePickerDialog mTimeZonePickerDialog;

    public SettingsAccountFragment() {
        // The fallback keeps mCallback non-null until onCreate can pick the parent.
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    public static SettingsAccountFragment newInstance(Uri uri) {
        SettingsAccountFragment fragment = new SettingsAccountFragment();
        BaseFragment.setupInstance(fragment, uri, false);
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
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Back is always consumed: the fragment closes itself through exit() instead of letting
        // the default back handling run.
        exit();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment is cast to ModuleCallback, so any parent present here has to
        // implement that interface.
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;

        // Restores the pending sync flags so a recreated fragment still syncs when it detaches.
        if (savedInstanceState != null) {
            mSync = savedInstanceState.getBoolean(KEY_STATE_SYNC);
            mFullSync = savedInstanceState.getBoolean(KEY_STATE_FULL_SYNC);
        }

        setHasOptionsMenu(true);

        // The preferences have to be inflated before the findPreference lookups below can find
        // anything.
        addPreferencesFromResource(R.xml.settings_beloved_accounts);

        // A picker shown before recreation survives in the fragment manager; pointing its listener
        // at this new instance lets its result reach onTimeZoneSet.
        mTimeZonePickerDialog = (TimeZonePickerDialog) mFragmentManager.findFragmentByTag(FRAG_TAG_TIMEZONE_PICKER);
        if (mTimeZonePickerDialog != null) {
            mTimeZonePickerDialog.mTimeZoneSetListener = this;
        }

        // Each switch is looked up by key and gets this fragment as its change listener, so every
        // toggle arrives in onPreferenceChange.
        mBelovedNotificationPhoneMedicationReminders = setupSwitchPreference("beloved_notifications_medication_reminders");
        mBelovedNotificationPhoneTrackerReminders = setupSwitchPreference("beloved_notifications_tracker_reminders");
        mBelovedNotificationPhoneCalendarEvents = setupSwitchPreference("beloved_notifications_calendar_events");
        mBelovedNotificationPhoneTodos = setupSwitchPreference("beloved_notifications_todos");
        mBelovedNotificationPhoneJournal = setupSwitchPreference("beloved_notifications_journal");
        mBelovedNotificationPhoneAchievements = setupSwitchPreference("beloved_notifications_achievements");
        mBelovedNotificationPhoneOther = setupSwitchPreference("beloved_notifications_other");
        mBelovedNotificationEmailCalendarEvents = setupSwitchPreference("beloved_notifications_email_calendar_events");
        mBelovedNotificationEmailTodos = setupSwitchPreference("beloved_notifications_email_todos");
        mBelovedTimeZonePreference = mPreferenceManager == null ? null : mPreferenceManager.findPreference("settings_beloved_timezone");
        // Clicks on the time zone row and the delete row both go to onPreferenceClick.
        mBelovedTimeZonePreference.setOnPreferenceClickListener(this);
        mBelovedDeleteAccount = mPreferenceManager == null ? null : mPreferenceManager.findPreference("settings_beloved_delete");
        mBelovedDeleteAccount.setOnPreferenceClickListener(this);

        // The email notification preferences are removed from the screen
        PreferenceCategory preferenceCategory = (PreferenceCategory) (mPreferenceManager == null ? null : mPreferenceManager.findPreference("beloved_notifications_category_email"));
        PreferenceScreen preferenceScreen = (PreferenceScreen) (mPreferenceManager == null ? null : mPreferenceManager.findPreference("beloved_notifications_preferences_root"));
        // The email switches are still looked up here and checked in onSegmentPeopleLoaded, but
        // they are not shown once their category is removed.
        preferenceScreen.removePreference(preferenceCategory);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar comes from the view built by the parent class; its navigation button closes
        // the screen the same way back does.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.preference_toolbar);
        mToolbar.setNavigationOnClickListener(v -> exit());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the listener so a dialog that outlives this instance cannot call back into a
        // destroyed fragment.
        if (mTimeZonePickerDialog != null) {
            mTimeZonePickerDialog.mTimeZoneSetListener = null;
            mTimeZonePickerDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Sync is requested once as the fragment leaves. mSync alone syncs this person by local
        // id, and mSync with mFullSync runs a full sync. mFullSync without mSync, a missing
        // activity or no loaded person does nothing.
        if (getActivity() != null && mPerson != null) {
            if (!mFullSync && mSync) {
                UiUtils.sync(getActivity(), mPerson.getLocalId());
            } else if (mFullSync && mSync) {
                UiUtils.fullSync(getActivity());
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        CareGiverSettings caregiverSettings;
        // Values reach storage only when a person with caregiver settings is loaded; otherwise the
        // toggle is still accepted because true is returned below.
        if (mPerson != null) {
            caregiverSettings = mPerson.getCareGiverSettings();

            if (caregiverSettings != null) {

                // Every preference handled here is a SwitchPreference, so the new value is a
                // Boolean.
                boolean boolValue = (Boolean) value;
                if (preference == mBelovedNotificationPhoneCalendarEvents) {
                    // Each push or email switch maps to one CareGiverSettings flag, and the store
                    // runs only when the value differs. For example, turning calendar events from
                    // false to true stores once, while another true stores nothing.
                    if (caregiverSettings.mReceivePushNotificationCalendarReminders != boolValue) {
                        caregiverSettings.mReceivePushNotificationCalendarReminders = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationPhoneTodos) {
                    if (caregiverSettings.mReceivePushNotificationTodoReminders != boolValue) {
                        caregiverSettings.mReceivePushNotificationTodoReminders = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationPhoneJournal) {
                    if (caregiverSettings.mReceivePushNotificationJournal != boolValue) {
                        caregiverSettings.mReceivePushNotificationJournal = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationPhoneAchievements) {
                    if (caregiverSettings.mReceivePushNotificationAchievements != boolValue) {
                        caregiverSettings.mReceivePushNotificationAchievements = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationPhoneOther) {
                    if (caregiverSettings.mReceivePushNotificationOther != boolValue) {
                        caregiverSettings.mReceivePushNotificationOther = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationEmailCalendarEvents) {
                    if (caregiverSettings.mReceiveEmailCalendarReminders != boolValue) {
                        caregiverSettings.mReceiveEmailCalendarReminders = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationEmailTodos) {
                    if (caregiverSettings.mReceiveEmailTodoReminders != boolValue) {
                        caregiverSettings.mReceiveEmailTodoReminders = boolValue;
                        storeCaregiverSettings(caregiverSettings);
                    }
                } else if (preference == mBelovedNotificationPhoneMedicationReminders) {
                    //Update activation flag and perform change (serial).
                    SettingsController.getInstance().setIsMedicationsRemindersActivated(mPerson.getId(), boolValue, true);
                    new ChangeScheduleSettingsTask(MedicationReminder.class, mPerson).executeSerial(new Boolean[]{boolValue});
                    // Reminder changes are local scheduling only, so they add no sync; a pending
                    // sync stays.
                } else if (preference == mBelovedNotificationPhoneTrackerReminders) {
                    //Update activation flag and perform change (serial).
                    SettingsController.getInstance().setIsTrackersRemindersActivated(mPerson.getId(), boolValue, true);
                    // Same flow as for medication reminders, applied to SampleReminder alerts.
                    new ChangeScheduleSettingsTask(SampleReminder.class, mPerson).executeSerial(new Boolean[]{boolValue});
                }
            }
        }
        // Returning true lets the switch keep its new state on screen even when nothing was
        // stored.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are ignored until a person is loaded and while the fragment is paused, so no
        // dialog is started in a paused state.
        if (mPerson == null || mIsPaused) {
            return false;
        }

        if (preference == mBelovedTimeZonePreference) {
            // Any earlier picker under the same tag is removed in the same transaction that shows
            // the new one, so only one picker is attached at a time.
            Fragment previousFragment = mFragmentManager.findFragmentByTag(FRAG_TAG_TIMEZONE_PICKER);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (previousFragment != null) {
                fragmentTransaction.remove(previousFragment);
            }

            Bundle timeZonePickerExtras = new Bundle();
            // The picker opens on the person's stored time zone.
            timeZonePickerExtras.putString("bundle_event_time_zone", mPerson.getSettings().getTimeZone());

            mTimeZonePickerDialog = new TimeZonePickerDialog();
            mTimeZonePickerDialog.setArguments(timeZonePickerExtras);
            // The listener is set directly here; onCreate sets it again after recreation.
            mTimeZonePickerDialog.mTimeZoneSetListener = this;
            mTimeZonePickerDialog.show(fragmentTransaction, FRAG_TAG_TIMEZONE_PICKER, false);
            return true;
        }

        if (preference == mBelovedDeleteAccount) {
            // Only a deletable person starts the delete process, and mSync is set at once so that
            // leaving triggers a sync even before the update event arrives. Otherwise a warning
            // toast is shown.
            if (mPerson.canDelete()) {
                Beloveds.startDeleteProcess(getActivity(), mPerson, BELOVED_UPDATER_ID);
                mSync = true;
            } else {
                CareDroidToast.showText(requireContext(), R.string.dialog_beloved_delete_warning_account_owner, CareDroidToast.Style.ALERT);
            }
            return true;
        }

        // Returning false for any other preference leaves its default click handling in place.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If true, the fragment was supposed to send a request to sync the users changes.
        outState.putBoolean(KEY_STATE_SYNC, mSync);
        // Full sync if geolocated content where changed (ie. Timezone)
        outState.putBoolean(KEY_STATE_FULL_SYNC, mFullSync);

        // Save the preference hierarchy state
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Saves the preference hierarchy state under "android:preferences" next to the sync flags.
        if (preferenceScreen != null) {
            Bundle preferenceState = new Bundle();
            preferenceScreen.saveHierarchyState(preferenceState);
            outState.putBundle("android:preferences", preferenceState);
        }
    }

    @Override
    public void onSegmentPeopleLoaded(@Nullable Person person) {
        // A null person keeps the previous mPerson and leaves the screen as it was.
        if (person == null) {
            return;
        }

        mPerson = person;
        // Fields are filled only once the view exists; a person delivered before that is stored
        // but shown only by a later call.
        if (mPerson != null && mView != null) {

            Settings accountSettings = mPerson.getSettings();
            CareGiverSettings caregiverSettings = mPerson.getCareGiverSettings();

            final String currentPersonId = SessionController.getInstance().getPersonId();
            // The title uses the "you" string for the signed-in person, and otherwise the beloved
            // title with the contact's best name.
            final String currentBeloved = TextUtils.equals(currentPersonId, mPerson.getId()) ? getString(R.string.settings_account_title_you) : getString(R.string.settings_account_title_beloved, mPerson.getContact().getBestName());
            mToolbar.setTitle(currentBeloved);

            final SettingsController settingsController = SettingsController.getInstance();
            // The reminder switches are read from SettingsController rather than
            // CareGiverSettings, matching where onPreferenceChange writes them.
            final boolean remMedicActive = settingsController.isMedicationsRemindersActivated(mPerson.getId());
            final boolean remTrackersActive = settingsController.isTrackersRemindersActivated(mPerson.getId());
            mBelovedNotificationPhoneCalendarEvents.setChecked(caregiverSettings.mReceivePushNotificationCalendarReminders);
            mBelovedNotificationPhoneTodos.setChecked(caregiverSettings.mReceivePushNotificationTodoReminders);
            mBelovedNotificationPhoneJournal.setChecked(caregiverSettings.mReceivePushNotificationJournal);
            mBelovedNotificationPhoneAchievements.setChecked(caregiverSettings.mReceivePushNotificationAchievements);
            mBelovedNotificationPhoneOther.setChecked(caregiverSettings.mReceivePushNotificationOther);
            mBelovedNotificationEmailCalendarEvents.setChecked(caregiverSettings.mReceiveEmailCalendarReminders);
            mBelovedNotificationEmailTodos.setChecked(caregiverSettings.mReceiveEmailTodoReminders);
            mBelovedNotificationPhoneMedicationReminders.setChecked(remMedicActive);
            mBelovedNotificationPhoneTrackerReminders.setChecked(remTrackersActive);
            mBelovedTimeZonePreference.setSummary(accountSettings.getTimeZone());

            // The signed-in person's own time zone cannot be changed here, so the row is disabled
            // and also drawn as disabled.
            if (TextUtils.equals(mPerson.getId(), SessionController.getInstance().getPersonId())) {
                mBelovedTimeZonePreference.setEnabled(false);
                mBelovedTimeZonePreference.setShouldDisableView(true);
            }
        }
    }

    @Subscribe()
    public void onStoreEvent(StoreContentEvent event) {
        // Any store event marks a sync as owed, not only events from this fragment's loaders.
        mSync = true;

        boolean isSettingsUpdater = false;
        // Checks whether the event came from one of the two settings loaders. For example, a store
        // with SETTINGS_UPDATER_ID matches the second entry and leaves the loop.
        for (long updaterId : new long[]{CAREGIVER_SETTINGS_UPDATER_ID, SETTINGS_UPDATER_ID}) {
            if (event.mLoaderId == updaterId) {
                isSettingsUpdater = true;
                break;
            }
        }

        // Only a successful settings store notifies content changes on the Person DAO.
        if (isSettingsUpdater && CareDroidException.isSuccess(event.mResult)) {
            Content.get().getSyncableDao(Person.class, true).notifyContentChanges();
        }
    }

    @Override
    public void onTimeZoneSet(@NonNull TimeZoneInfo timeZoneInfo) {
        final BaseActivity activity = getBaseActivity();
        // Hides the soft keyboard with a delay, then shows the new zone in the row summary and
        // writes it to the person's Settings under SETTINGS_UPDATER_ID.
        KeyboardUtils.hideSoftKeyboardDelayed(activity);
        mBelovedTimeZonePreference.setSummary(timeZoneInfo.mTzId);
        Settings settings = mPerson.getSettings();
        settings.setTimeZone(timeZoneInfo.mTzId);
        mContent.edit().store(SETTINGS_UPDATER_ID, Settings.class, settings);

        // A time zone change triggers a full sync
        mFullSync = true;
        mSync = true;
    }

    @Subscribe()
    public void onUpdateEvent(UpdateContentEvent event) {
        // An update carrying BELOVED_UPDATER_ID is taken as the delete finishing. Both flags are
        // set so onDetach runs a full sync, and the parent is asked to close with a delete_beloved
        // result for this fragment's person.
        if (event.mLoaderId == BELOVED_UPDATER_ID) {
            mSync = true;
            mFullSync = true;

            Uri fragmentResultUri = ModuleUri.performResult("delete_beloved").forPerson(ModuleUri.getPersonId(getUri())).build();
            ModuleUri closeFragmentUri = ModuleUri.performActionEditCloseSend();
            closeFragmentUri.withModuleResultUri(fragmentResultUri);

            mCallback.onModuleActionAsked(closeFragmentUri.forPerson(ModuleUri.getPersonId(getUri())).build());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view exists only after the view is created, so the scroll container is wired
        // here.
        mListViewScrollableContainer.mScrollableView = getListView();
    }

    /**
     * Returns the switch for the key with this fragment as its change listener; it is called only
     * from onCreate, after the XML has been inflated.
     */
    public final SwitchPreference setupSwitchPreference(final String key) {
        SwitchPreference switchPreference = (SwitchPreference) (mPreferenceManager == null ? null : mPreferenceManager.findPreference(key));
        switchPreference.setOnPreferenceChangeListener(this);
        return switchPreference;
    }

    @SuppressWarnings("unchecked")
    public final void storeCaregiverSettings(@NonNull CareGiverSettings caregiverSettings) {
        // Stored under CAREGIVER_SETTINGS_UPDATER_ID so that onStoreEvent can recognise the
        // result.
        mContent.edit().store(CAREGIVER_SETTINGS_UPDATER_ID, CareGiverSettings.class, caregiverSettings);
    }

    public final void exit() {
        // Closes as cancelled but still reports ACTION_ACCOUNT_CHANGED for this fragment's URI,
        // and the close request is addressed to everyone rather than to one person.
        ModuleUri closeUri = ModuleUri.performActionEditCloseCancelled();
        closeUri.withModuleResultUri(ModuleUri.perform(ACTION_ACCOUNT_CHANGED).forPerson(getUri()).build());
        mCallback.onModuleActionAsked(closeUri.forEveryone().build());
    }

    /**
     * Asynchronous job updating the reminders of one reminder type.
     * <p/>
     * Expects a Boolean parameter which, when true, reschedules the reminders, and otherwise
     * unschedules and unregisters all reminders of the type for the person.
     *
     * @see AlertManager#unscheduleAndUnregisterAll
     */
    public static class ChangeScheduleSettingsTask extends EnhancedAsyncTask<Boolean, Void, Void> {

        @NonNull
        public final Class<? extends Reminder> mReminderClazz;

        @NonNull
        public final Person mPerson;

        public ChangeScheduleSettingsTask(@NonNull Class<? extends Reminder> reminderClazz, @NonNull Person person) {
            super(null);
            mReminderClazz = reminderClazz;
            mPerson = person;
        }

        @Override
        public Void doInBackground(Boolean[] params) {
            // Only the first parameter is read; callers pass a one-element array.
            final boolean activate = params[0];
            if (!activate) {
                // Turning reminders off is scoped to this reminder class and this person's ids.
                // Turning them on calls unscheduleAndSchedule, which takes neither.
                AlertManager.get().unscheduleAndUnregisterAll(mReminderClazz, mPerson.getId(), mPerson.getLocalId());
            } else {
                AlertManager.get().unscheduleAndSchedule();
            }
            return null;
        }
    }
}
