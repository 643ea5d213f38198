/*
 * Shows a confirm dialog describing a one-hour slot that starts at the millis passed under
 * KEY_DAY. The positive button builds an add-action uri for the calendar module carrying that slot
 * and hands it to mCallback. Whoever shows the dialog supplies the callback through setCallback;
 * without one, the fallback instance receives the uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

/**
 * Asks to create an event in the chosen slot (one hour from the time in {@link #KEY_DAY}); on
 * confirmation the event editor opens on that slot.
 */
public class CreateEventDialogFragment extends PatchedDialogFragment {

    public static final String TAG = CreateEventDialogFragment.class.getSimpleName();

    public static final String KEY_DAY = Authorities.createKeyConst(TAG, "day");

    /**
     * Never null: setCallback replaces null with the logging fallback.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback != null) ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without the key the slot starts now. For example, 10:00 gives 10:00 to 11:00 in both the
        // message and the action.
        final long start = getArguments().getLong(KEY_DAY, System.currentTimeMillis());
        final long end = start + DateUtils.HOUR_IN_MILLIS;
        final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.module_calendar_dialog_create_event_title);
        builder.setMessage(Calendars.formatDateRange(getActivity(), start, end,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        builder.setPositiveButton(R.string.module_calendar_dialog_create_event_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // start and end are the same captured values used for the message, so the action
                // carries exactly the range the user saw and confirmed.
                final CalendarEditFragment.SelectedEventInfos infos = new CalendarEditFragment.SelectedEventInfos(-1L, start, start, end, false);
                final Uri action = ModuleUri.performActionAdd(infos.toActionParameters()).forPerson(getUri()).on("calendar").build();
                mCallback.onModuleActionAsked(action);
            }
        });
        // A null listener makes cancel just close the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
