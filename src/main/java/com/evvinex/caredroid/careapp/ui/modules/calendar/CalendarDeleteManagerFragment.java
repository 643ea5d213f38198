/*
 * Deletes calendar events on request from CalendarController. handleEvent answers a delete
 * broadcast by showing either a recurrence-choice dialog or a plain confirmation dialog, and their
 * callbacks route to deleteEvent with "delete_all" or "delete_one". deleteEvent queues database
 * updates that mark rows deleted and records the event's local id and whether it had a medication
 * link in shared fields. onUpdateEvent reads those fields when the EVENT_UPDATER_ID update reports
 * back, then notifies observers, requests syncs and tells the controller. Handler registration
 * spans onAttach to onDetach, and dialog callbacks are re-attached in onViewCreated and cleared in
 * onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DeleteEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;

/**
 * Subclasses override the empty onCalendarEventDeleted hook at the end of the class to react after
 * a successful delete.
 */
public abstract class CalendarDeleteManagerFragment extends BaseFragment implements DeleteEventDialogFragment.Callback, CustomRecurrentEventDialogFragment.Callback, CalendarController.EventHandler
{
    /**
     * Loader id of the main update queued by deleteEvent; it is the only result onUpdateEvent acts
     * on.
     */
    public static final int EVENT_UPDATER_ID = Authorities.createLoaderId(BaseFragment.TAG, "eventUpdater");

    /**
     * Loader id of the extra update that deleteEvent queues only in the "delete_all" case to mark
     * the chosen row deleted; onUpdateEvent does not check this id.
     */
    public static final int EVENT_UPDATER_2_ID = Authorities.createLoaderId(BaseFragment.TAG, "eventUpdater2");

    /**
     * Contains the id of the event that has just been deleted.
     */
    public long mCalendarLocalId = 0L;

    /**
     * Whether or not the calendar event to delete was linked to a medication.
     */
    public boolean mHasMedicationLink;

    /**
     * The dialog fragment to display to ask the user if he wants to delete the event.
     */
    public DeleteEventDialogFragment mDeleteEventDialog;

    /**
     * The dialog to ask if the event deleted is a recurrent one and restrict the action to the current instance.
     */
    public CustomRecurrentEventDialogFragment mDeleteCustomEventDialog;

    /**
     * recurrentEventAction must be non-null, because equals is called on it. The callers in this
     * class pass only "delete_all" or "delete_one".
     */
    public final void deleteEvent(CalendarEvent event, String recurrentEventAction)
    {
        try
        {
            // Refill reminders are not updated, only warned about, but the link fields and the
            // analytics below still run for them.
            if (!event.isRefillReminder())
            {
                Content content = Content.get();

                // This builder always writes the chosen action into recurrent_event_action, and
                // the branch below picks its where clause.
                final UpdateBuilder updateBuilder0 = content.getBaseDao(CalendarEvent.class).updateBuilder();
                updateBuilder0.updateColumnValue("recurrent_event_action", recurrentEventAction);

                // Example: for event row 7 with recurring id R, "delete_all" sets is_deleted on
                // row 7 and writes "delete_all" to every row whose recurring_event_id is R, while
                // "delete_one" sets both columns on row 7 only.
                if (recurrentEventAction.equals("delete_all"))
                {
                    final UpdateBuilder updateBuilder1 = content.getBaseDao(CalendarEvent.class).updateBuilder();
                    updateBuilder1.updateColumnValue("is_deleted", true);
                    updateBuilder1.where().eq("_id", event.getLocalId());
                    mContent.edit().update(CalendarDeleteManagerFragment.EVENT_UPDATER_2_ID, CalendarEvent.class, updateBuilder1.prepare());

                    updateBuilder0.where().eq("recurring_event_id", event.getRecurringEventId());
                }
                else
                {
                    updateBuilder0.updateColumnValue("is_deleted", true);
                    updateBuilder0.where().eq("_id", event.getLocalId());
                }

                // The outcome comes back as an UpdateContentEvent carrying this id, which
                // onUpdateEvent handles.
                mContent.edit().update(CalendarDeleteManagerFragment.EVENT_UPDATER_ID, CalendarEvent.class, updateBuilder0.prepare());
            }
            else
            {
                // Warns the user refill reminder can't be delete by normal means.
                CareDroidToast.showText(getActivity(), R.string.module_calendar_dialog_delete_refill_reminder_not_allowed, CareDroidToast.Style.ALERT);
            }
        }
        catch (SQLException ex)
        {
            // Do nothing.
        }

        // onUpdateEvent reads these two fields, so they describe the latest call, and a second
        // call before the first result arrives overwrites them.
        final CalendarEventLinks links = event.getLinks();
        // A null links object, or a null or empty medication id, counts as no medication link.
        final String medicationId = (links == null ? null : links.mRefillReminderMedicationId);
        mHasMedicationLink = !TextUtils.isEmpty(medicationId);
        mCalendarLocalId = event.getLocalId();

        // An item-removed event tagged with the event's partner and content tag is tracked on
        // every call, including refill reminders and caught SQL failures.
        final Analytics analytics = Analytics.getInstance();
        final AnalyticsProperty property = new AnalyticsEvent.Builder().itemRemoved("Calendar event");
        property.customProperty("Partner", event.getPartner());
        property.customProperty("Content tag", event.getPrepopulatedContentTag());
        analytics.trackEvent(property.build());
    }

    /**
     * Reached from the recurrence dialog's "all" choice, and the arguments bundle is not used.
     */
    @Override
    public void onAllAsked(CalendarEvent event, Bundle arguments)
    {
        deleteEvent(event, "delete_all");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Lets handleEvent receive controller broadcasts until onDetach deregisters this fragment.
        CalendarController.getInstance().registerEventHandler(this);
    }

    @Override
    public void onDeleteEventAsked(CalendarEvent event)
    {
        deleteEvent(event, "delete_one");
    }

    @Override
    public void onDestroyView()
    {
        // The dialogs can outlive this view (the plain one is retained), so their callbacks are
        // dropped here and set again in onViewCreated.
        if (mDeleteEventDialog != null)
        {
            mDeleteEventDialog.setCallback(null);
            mDeleteEventDialog = null;
        }

        if (mDeleteCustomEventDialog != null)
        {
            mDeleteCustomEventDialog.setCallback(null);
            mDeleteCustomEventDialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        CalendarController.getInstance().deregisterEventHandler(this);
    }

    @Override
    public void onOneAsked(CalendarEvent event, Bundle arguments)
    {
        deleteEvent(event, "delete_one");
    }

    @Subscribe
    public void onUpdateEvent(UpdateContentEvent event)
    {
        // Both a success result and a non-zero content id are required before any follow-up runs.
        if (event.mLoaderId == CalendarDeleteManagerFragment.EVENT_UPDATER_ID)
        {
            if (CareAppException.isSuccess(event.mResult) && event.mContentId != 0L)
            {
                // mCalendarLocalId was set by the most recent deleteEvent call.
                onCalendarEventDeleted(mCalendarLocalId);

                // Notifies calendar event observers, then requests a sync for the person taken
                // from this fragment's URI.
                Content.get().getSyncableDao(CalendarEvent.class, true).notifyContentChanges();

                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{12});
                // Broadcasts to the other CalendarController handlers after the delete.
                CalendarController.getInstance().sendEvent(128L, null, null, 0L, 1);

                // If the calendar event deleted was linked to a medication, also refresh the medication component.
                if (mHasMedicationLink)
                {
                    // Medication observers are notified and synced too, since the deleted event
                    // referred to a medication.
                    Content.get().getSyncableDao(Medication.class, false).notifyContentChanges();

                    UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{2});
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Dialogs live in the child fragment manager, so after recreation they are found again by
        // tag and pointed back at this fragment.
        final FragmentManager manager = getChildFragmentManager();

        mDeleteEventDialog = (DeleteEventDialogFragment)manager.findFragmentByTag(DeleteEventDialogFragment.TAG);
        if (mDeleteEventDialog != null)
        {
            mDeleteEventDialog.setCallback(this);
        }

        mDeleteCustomEventDialog = (CustomRecurrentEventDialogFragment)manager.findFragmentByTag(CustomRecurrentEventDialogFragment.TAG);
        if (mDeleteCustomEventDialog != null)
        {
            mDeleteCustomEventDialog.setCallback(this);
        }
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event)
    {
        // 32 is the delete event type.
        if (event.eventType == 32L && !mIsPaused)
        {
            final long eventId = event.id;
            // Example: flags 0x20 open the recurrence dialog, while 0x60 (both bits) or 0 open the
            // plain confirmation dialog.
            boolean isRecurrentEvent = ((event.mFlags & 0x20L) != 0);
            boolean isRecurrentFromManyExceptions = ((event.mFlags & 0x40L) != 0);

            if (!mIsPaused)
            {
                final FragmentManager manager = getChildFragmentManager();
                if (isRecurrentEvent && !isRecurrentFromManyExceptions)
                {
                    // Any dialog already showing under the same tag is removed in the same
                    // transaction as the new one is shown, so only one stays.
                    final FragmentTransaction transaction = manager.beginTransaction();
                    mDeleteCustomEventDialog = (CustomRecurrentEventDialogFragment)manager.findFragmentByTag(CustomRecurrentEventDialogFragment.TAG);
                    if (mDeleteCustomEventDialog != null)
                    {
                        transaction.remove(mDeleteCustomEventDialog);
                    }

                    // The recurrence dialog gets the event id and the "delete all" and "delete
                    // one" labels, and its answers arrive in onAllAsked or onOneAsked.
                    mDeleteCustomEventDialog = CustomRecurrentEventDialogFragment.newInstance(eventId,
                            R.string.custom_recurrent_event_delete_all,
                            R.string.custom_recurrent_event_delete_one,
                            null);
                    mDeleteCustomEventDialog.setCallback(this);
                    mDeleteCustomEventDialog.show(transaction, CustomRecurrentEventDialogFragment.TAG, false);
                }
                else
                {
                    final FragmentTransaction transaction = manager.beginTransaction();
                    mDeleteEventDialog = (DeleteEventDialogFragment)manager.findFragmentByTag(DeleteEventDialogFragment.TAG);
                    if (mDeleteEventDialog != null)
                    {
                        transaction.remove(mDeleteEventDialog);
                    }

                    // The plain dialog gets the event id in its arguments and is retained across
                    // configuration changes. Its answer arrives in onDeleteEventAsked.
                    final DeleteEventDialogFragment dialog = new DeleteEventDialogFragment();
                    final Bundle arguments = new Bundle();
                    arguments.putLong(DeleteEventDialogFragment.EVENT_ID_KEY, eventId);
                    dialog.setArguments(arguments);
                    dialog.setRetainInstance(true);
                    mDeleteEventDialog = dialog;
                    mDeleteEventDialog.setCallback(this);
                    mDeleteEventDialog.show(transaction, DeleteEventDialogFragment.TAG, false);
                }
            }
        }
    }

    // User hooks.
    // ===========================================================================================================

    public void onCalendarEventDeleted(long calendarEventId)
    {

    }
}
