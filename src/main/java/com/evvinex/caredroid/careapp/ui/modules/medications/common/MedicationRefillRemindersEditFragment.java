/*
 * Lets the user add, change or remove a single refill reminder calendar event for the medication
 * supplied by the parent fragment through Callbacks. refreshView asks the content layer for the
 * linked CalendarEvent, and the result comes back on the event bus in onRestoreEvent, which stores
 * it in the shared mRefillReminderEdit. Edits from RefillReminderEditDialog arrive in
 * onDoneClicked and removals go through deleteRefillReminder. Both change only the in-memory event
 * and its State.Operation, and both finish with updateRefillReminderUi. ensureEdition is checked
 * before the editor opens, before its result is applied and before a confirmed delete, and it
 * shows the user why a change is refused.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.LocalLink;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Implements ReminderSetListener so the editor dialog opened in refillReminderAddButtonClicked can
 * hand its values back through onDoneClicked.
 */
public class MedicationRefillRemindersEditFragment extends BaseFragment implements RefillReminderEditDialog.ReminderSetListener {

    public static final String TAG = MedicationRefillRemindersEditFragment.class.getSimpleName();

    /**
     * Tag under which the editor dialog is added to the child fragment manager; it lets a stale
     * dialog be found and removed before a new one is shown.
     */
    public static final String TAG_REFILL_REMINDER_DIALOG = Authorities.createKeyConst(TAG, "refillReminderDialog");

    /**
     * Id passed with the restore request in refreshView; onRestoreEvent uses it to pick this
     * fragment's result out of every RestoreContentEvent posted on the bus.
     */
    public static final int REFILL_REMINDER_LOADER_ID = Authorities.createLoaderId(TAG, "refillReminder.loader.id");

    /**
     * Starts as the null-object FALLBACK, whose getMedication returns null, so refreshView does
     * nothing until onCreate finds a parent fragment implementing Callbacks.
     */
    public Callbacks mCallbacks = Callbacks.FALLBACK;

    @BindView(R.id.refill_reminders_edit_button) public TextView mRefillReminderAddButton;
    @BindView(R.id.refill_reminder_edit_text_container) public RelativeLayout mRefillReminderTextContainer;
    @BindView(R.id.refill_reminder_edit_text) public TextView mRefillReminderText;
    @BindView(R.id.refill_reminder_delete_icon) public ImageView mRefillReminderDeleteIcon;

    /**
     * Set the first time the pharmacy override prompt is shown, so the prompt appears at most once
     * for the life of this fragment instance.
     */
    public boolean mOverrideDialogShown;
    /**
     * Shared edit state (medication, calendar event, operation) read and written by every method
     * here; it is created in onCreate.
     */
    public RefillReminderEdit mRefillReminderEdit;

    public static MedicationRefillRemindersEditFragment newInstance(Uri moduleUri) {
        MedicationRefillRemindersEditFragment listFragment = new MedicationRefillRemindersEditFragment();
        BaseFragment.setupInstance(listFragment, moduleUri, false);
        // A retained instance is not re-created on configuration changes, so mRefillReminderEdit
        // and any unsaved edit outlive activity recreation.
        listFragment.setRetainInstance(true);
        return listFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_refill_reminders;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    /**
     * A reminder that was only created locally is discarded and the state returns to UNCHANGED.
     * Any other reminder is marked DELETED and keeps its mCalendarEvent, so a later onDoneClicked
     * can bring it back as UPDATED.
     */
    public final void deleteRefillReminder() {
        RefillReminderEdit refillReminderEdit = mRefillReminderEdit;
        if (refillReminderEdit.mState == State.Operation.CREATED) {
            // Never saved: simply drop it
            refillReminderEdit.mCalendarEvent = null;
            refillReminderEdit.mState = State.Operation.UNCHANGED;
        } else {
            refillReminderEdit.mState = State.Operation.DELETED;
        }
        updateRefillReminderUi();
    }

    /**
     * Ensure edition edition is allowed or not.
     * In Charge to show error feedback to user.
     *
     * @param refillReminderEdit Current edit.
     * @return True if edition can take place, false otherwise.
     */
    public final boolean ensureEdition(@NonNull RefillReminderEdit refillReminderEdit) {
        // With no medication yet (refreshView has not set one), edits are refused and no message
        // is shown.
        Medication medication = refillReminderEdit.mMedication;
        if (medication != null) {
            boolean editionAllowed = refillReminderEdit.isEditionAllowed();
            if (!editionAllowed) {
                // The reasons are checked in a fixed order, and only the first match is shown. For
                // example, an inactive medication reports the inactive message even when the
                // network is also unavailable.
                int messageResId;
                if (!medication.isActive()) {
                    messageResId = R.string.module_medication_reminder_edit_change_not_active;
                } else
                if (!UiUtils.allowNetworkEdition()) {
                    messageResId = R.string.module_medication_reminder_edit_change_not_network;
                } else
                if (!refillReminderEdit.isMedicationSynced()) {
                    messageResId = R.string.module_medication_reminder_edit_change_not_sync;
                } else {
                    messageResId = R.string.module_medication_reminder_edit_change_not_allowed;
                }
                CareDroidToast.showText(getContext(), messageResId, CareDroidToast.Style.ALERT);
            }

            // Warn the user once before editing a reminder locked by the pharmacy
            if (editionAllowed && medication.mLockedByPharmacy && medication.mShowRefillReminderPrompt && !mOverrideDialogShown) {
                // The first allowed attempt on a pharmacy-locked medication only shows the prompt
                // and returns false; the user must tap again, and because the flag stays set,
                // later attempts go through.
                mOverrideDialogShown = true;

                ComponentAlertDialogBuilder dialogBuilder = new ComponentAlertDialogBuilder(getActivity());
                dialogBuilder.setMessage(R.string.module_medication_refill_reminder_edit_pharmacy_override_message);
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(R.string.module_medication_refill_reminder_edit_pharmacy_override_bton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
                return false;
            }
            return editionAllowed;
        }
        return false;
    }

    /**
     * Parses the RRULE string into an EventRecurrence and hands it to
     * ViewGroupUtilsApi14.getRepeatString to build the text shown to the user.
     */
    public final String getRefillReminderDisplayText(String rrule) {
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);
        return ViewGroupUtilsApi14.getRepeatString(getActivity(), getResources(), recurrence, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept in the edit so that onDoneClicked can load the title
        // string resource.
        mRefillReminderEdit = new RefillReminderEdit(getActivity().getApplicationContext());
        Fragment parentFragment = getParentFragment();
        // Only a parent fragment can provide the medication; when the fragment is hosted any other
        // way, mCallbacks stays FALLBACK.
        if (parentFragment instanceof Callbacks) {
            mCallbacks = (MedicationRefillRemindersEditFragment.Callbacks) parentFragment;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView();
    }

    /**
     * Does nothing unless ensureView passes and a medication is available. It looks the reminder
     * up through whichever links exist, or redraws immediately when there are none.
     */
    public void refreshView() {
        if (ensureView()) {
            Medication medication = mCallbacks.getMedication();
            if (medication != null) {
                mRefillReminderEdit.mMedication = medication;
                // The reminder can be linked in two ways: by a calendar event id stored in the
                // medication's links, or by a foreign link id held in its local links. Either one
                // or both may be present.
                String refillLinkFromTable = medication.getLinks().mRefillReminderCalenderEventId;
                LocalLink localLink = medication.getLocalLinks().getRefillReminderLink();
                String foreignLink = localLink != null ? localLink.getForeignLink() : null;
                if (!TextUtils.isEmpty(refillLinkFromTable) || !TextUtils.isEmpty(foreignLink)) {
                    try {
                        // The query matches rows whose id equals the stored link or whose
                        // foreign_link_id equals the local link, and rows flagged is_deleted are
                        // always excluded.
                        QueryBuilder builder = ((CalendarEventDao) Content.get().getBaseDao(CalendarEvent.class)).queryBuilder();
                        Where where = builder.where();
                        if (!TextUtils.isEmpty(refillLinkFromTable)) {
                            where.eq("id", refillLinkFromTable).and();
                            where.eq("is_deleted", false);
                        }

                        // The or() is added only when the id condition was written first, so a
                        // query that has only the foreign link starts directly with its own
                        // condition.
                        if (!TextUtils.isEmpty(foreignLink)) {
                            if (!TextUtils.isEmpty(refillLinkFromTable)) {
                                where.or();
                            }
                            where.eq("foreign_link_id", foreignLink).and().eq("is_deleted", false);
                        }

                        // The restore runs asynchronously, and its result is delivered to
                        // onRestoreEvent under REFILL_REMINDER_LOADER_ID rather than returned
                        // here.
                        mContent.edit().restore(REFILL_REMINDER_LOADER_ID, CalendarEvent.class, builder, null);
                    } catch (Exception e) {
                        // If building or starting the query fails, the error is reported and the
                        // view keeps whatever it showed before.
                        CareDroidBugReport.report("Failed to query refill reminder", e);
                    }
                } else {
                    // With neither link present there is nothing to load, so the add button is
                    // shown right away.
                    updateRefillReminderUi();
                }
            }
        }
    }

    /**
     * On loader restore event.
     *
     * @param event Event
     */
    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent event) {
        final long loaderId = event.mLoaderId;
        BaseCachedModel model = (BaseCachedModel) event.mContent;
        // Other loaders post the same event type, so only results for this loader id are applied.
        if (loaderId == REFILL_REMINDER_LOADER_ID) {
            // A null result clears the stored event, and the add button is shown instead of the
            // reminder text.
            mRefillReminderEdit.mCalendarEvent = (model == null) ? null : (CalendarEvent) model;
            updateRefillReminderUi();
        }
    }

    public void updateRefillReminderUi() {
        final RefillReminderEdit refillReminderEdit = mRefillReminderEdit;

        // A DELETED edit still holds its event, but it is drawn as absent until it is saved or
        // revived.
        boolean showReminder = refillReminderEdit.mCalendarEvent != null && refillReminderEdit.mState != State.Operation.DELETED;
        mRefillReminderAddButton.setVisibility(showReminder ? View.GONE : View.VISIBLE);
        mRefillReminderTextContainer.setVisibility(showReminder ? View.VISIBLE : View.GONE);

        if (showReminder) {
            String rrule = mRefillReminderEdit.mCalendarEvent.getRRule();
            String reminderText;
            // A repeating reminder is described by its recurrence. A one-off reminder falls back
            // to its start, printed as the MMM d yyyy date, then a comma, then a 12- or 24-hour
            // time in the start's own time zone.
            if (!TextUtils.isEmpty(rrule)) {
                reminderText = getRefillReminderDisplayText(rrule);
            } else {
                DateTime startsAt = DateUtils.getDateTimeFromTimestamp(mRefillReminderEdit.mCalendarEvent.getStartsAt());
                LocalDate localDate = startsAt.toLocalDate();
                String dateStr = DateUtils.MMM_d_yyyy_FORMAT.print(localDate);
                String timeStr = DateUtils.get12or24Hr(getActivity(), startsAt, startsAt.getZone().toTimeZone());
                reminderText = dateStr + ", " + timeStr;
            }
            mRefillReminderText.setText(reminderText);
        }

        int disabledColor = getResources().getColor(R.color.color_on_disabled);
        int primaryColor = CareDroidTheme.getInstance().getColorPrimary();

        // The controls stay visible when edits are not allowed, but the button and text are
        // disabled and the delete icon is tinted with the disabled color.
        boolean changeAllowed = refillReminderEdit.isEditionAllowed();
        mRefillReminderAddButton.setEnabled(changeAllowed);
        mRefillReminderText.setEnabled(changeAllowed);
        mRefillReminderDeleteIcon.setColorFilter(changeAllowed ? primaryColor : disabledColor);
    }

    @Override
    public void onDoneClicked(final LocalDate localDate, final LocalTime localTime, final String rRule, final String remarks) {
        if (ensureEdition(mRefillReminderEdit)) {
            RefillReminderEdit refillReminderEdit = mRefillReminderEdit;
            // The chosen date and time are applied to the current DateTime, so the default time
            // zone is used; the reminder always ends one hour after it starts.
            DateTime startsAt = new DateTime().withTime(localTime).withDate(localDate);
            DateTime endsAt = startsAt.plusHours(1);
            String startsAtStr = DateUtils.getTimestampFromMillis(startsAt.getMillis());
            String endsAtStr = DateUtils.getTimestampFromMillis(endsAt.getMillis());
            CalendarEvent calendarEvent = refillReminderEdit.mCalendarEvent;
            // An existing event is updated only when the medication already holds a refill link.
            // Otherwise a fresh event is built, which also replaces an earlier unsaved CREATED
            // event.
            if (refillReminderEdit.mMedication.getLinks().haveRefillReminderLink() && calendarEvent != null) {
                String currentRRule = calendarEvent.getRRule();
                EventRecurrence currentRecurrence = new EventRecurrence();
                // An empty rule leaves a default EventRecurrence, so two empty rules compare as
                // equal and do not count as a change.
                if (!TextUtils.isEmpty(currentRRule)) {
                    EventRecurrenceUtils.parseRRule(currentRecurrence, currentRRule);
                }
                EventRecurrence newRecurrence = new EventRecurrence();
                if (!TextUtils.isEmpty(rRule)) {
                    EventRecurrenceUtils.parseRRule(newRecurrence, rRule);
                }
                boolean recurrenceChanged = !currentRecurrence.equals(newRecurrence);
                boolean startChanged = !TextUtils.equals(refillReminderEdit.mCalendarEvent.getStartsAt(), startsAtStr);
                boolean remarksChanged = !TextUtils.equals(refillReminderEdit.mCalendarEvent.getDescription(), remarks);
                // A change to the recurrence, the start timestamp or the remarks marks the edit
                // UPDATED. So does re-saving a DELETED reminder, even with identical values. With
                // no change, the state is left as it was.
                if (recurrenceChanged || startChanged || remarksChanged || refillReminderEdit.mState == State.Operation.DELETED) {
                    refillReminderEdit.mState = State.Operation.UPDATED;
                    refillReminderEdit.mCalendarEvent.setRefillReminderLinkChanged(true);
                }
            } else {
                refillReminderEdit.mState = State.Operation.CREATED;
                // The new event is tied to the medication's person and carries the medication id
                // as its refill link; its title is built from the medication name through a string
                // resource.
                refillReminderEdit.mCalendarEvent = CalendarEvent.create(refillReminderEdit.mMedication.getPersonLocalId());
                refillReminderEdit.mCalendarEvent.setRefillReminderLink(refillReminderEdit.mMedication.getId());
                refillReminderEdit.mCalendarEvent.setRefillReminderLinkChanged(true);
                refillReminderEdit.mCalendarEvent.setAuthorId(SessionController.getInstance().getPersonId());
                refillReminderEdit.mCalendarEvent.setPersonId(refillReminderEdit.mMedication.getPersonId());
                refillReminderEdit.mCalendarEvent.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                refillReminderEdit.mCalendarEvent.setTitle(refillReminderEdit.mContext.getString(R.string.module_medication_refill_med_name_prefix,
                        refillReminderEdit.mMedication.getName()));
            }
            // Runs for both branches, so new and existing events always end up with the values
            // from the dialog.
            refillReminderEdit.mCalendarEvent.setStartsAt(startsAtStr);
            refillReminderEdit.mCalendarEvent.setEndAt(endsAtStr);
            refillReminderEdit.mCalendarEvent.computeTimeMetaDatas();
            refillReminderEdit.mCalendarEvent.setRRule(rRule);
            refillReminderEdit.mCalendarEvent.setDescription(remarks);
            refillReminderEdit.mCalendarEvent.setReminder1(0);
            updateRefillReminderUi();
        }
    }

    @OnClick({R.id.refill_reminders_edit_button, R.id.refill_reminder_edit_text})
    public void refillReminderAddButtonClicked() {
        if (ensureEdition(mRefillReminderEdit)) {
            FragmentManager supportFragmentManager = getChildFragmentManager();
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            // A dialog that is already showing is removed first, and its listener is cleared so it
            // cannot call onDoneClicked after being replaced.
            Fragment prev = supportFragmentManager.findFragmentByTag(TAG_REFILL_REMINDER_DIALOG);
            if (prev != null) {
                RefillReminderEditDialog refillReminderEditDialog = (RefillReminderEditDialog) prev;
                refillReminderEditDialog.mListener = null;
                ft.remove(prev);
            }
            // Putting the transaction on the back stack lets the Back key dismiss the dialog.
            ft.addToBackStack(null);

            CalendarEvent calendarEvent = mRefillReminderEdit.mCalendarEvent;

            // Defaults to one month from now
            LocalDate startLocalDate = LocalDate.now().withFieldAdded(DurationFieldType.months(), 1);
            // An existing event, even one marked DELETED, supplies its own start date and time in
            // place of the defaults (one month from today and the current time).
            if (calendarEvent != null) {
                startLocalDate = DateUtils.getDateTimeFromTimestamp(calendarEvent.getStartsAt()).toLocalDate();
            }
            LocalTime localTime = LocalTime.now();
            if (calendarEvent != null) {
                localTime = DateUtils.getDateTimeFromTimestamp(calendarEvent.getStartsAt()).toLocalTime();
            }
            String rrule;
            String remarks;
            // A DELETED reminder reopens with the default rule and empty remarks, while its date
            // and time are still taken from the event.
            if (calendarEvent != null && mRefillReminderEdit.mState != State.Operation.DELETED) {
                rrule = calendarEvent.getRRule();
                remarks = calendarEvent.getDescription();
            } else {
                // The default recurrence repeats every 30 days.
                rrule = "FREQ=DAILY;INTERVAL=30";
                remarks = "";
            }
            RefillReminderEditDialog refillReminderEditDialog = new RefillReminderEditDialog();
            Bundle arguments = new Bundle();
            arguments.putSerializable(RefillReminderEditDialog.KEY_LOCAL_DATE, startLocalDate);
            arguments.putSerializable(RefillReminderEditDialog.KEY_LOCAL_TIME, localTime);
            arguments.putString(RefillReminderEditDialog.KEY_RRULE, rrule);
            arguments.putString(RefillReminderEditDialog.KEY_REMARKS, remarks);
            refillReminderEditDialog.setArguments(arguments);
            refillReminderEditDialog.mListener = this;
            // show commits the prepared transaction under TAG_REFILL_REMINDER_DIALOG, so the
            // removal of any old dialog and the adding of the new one happen together.
            refillReminderEditDialog.show(ft, TAG_REFILL_REMINDER_DIALOG);
        }
    }

    /**
     * Implemented by the parent fragment to supply the medication whose refill reminder is edited.
     */
    public static interface Callbacks {
        /**
         * Null object used until a parent is found, so callers never need to check mCallbacks for
         * null.
         */
        public static final Callbacks FALLBACK = new Callbacks() {
            /**
             * {@inheritDoc}
             */
            @Override
            public Medication getMedication() {
                return null;
            }
        };
        public Medication getMedication();
    }
}
