/*
 * Builds a deletion dialog whose title and positive button depend on a loader that reads the event
 * with the id under EVENT_ID_KEY. The load can finish before or after the dialog is shown, so both
 * onShow and onLoadFinished set the button state from mCalendarEvent, and the click handler checks
 * it again. Confirming passes the loaded event to mCallback; nothing here deletes it.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventsQuery;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

/**
 * Asks to confirm the deletion of one event. The event is loaded in the background to show its
 * title; the delete button waits for it.
 */
public class DeleteEventDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks {

    public interface Callback {
        void onDeleteEventAsked(CalendarEvent event);
    }

    public static final String TAG = DeleteEventDialogFragment.class.getSimpleName();

    public static final String EVENT_ID_KEY = Authorities.createKeyConst(TAG, "eventId");

    public static final int EVENT_LOADER_ID = Authorities.createLoaderId(TAG, "eventLoaderId");

    /**
     * Null until the loader delivers a row, and stays null when the event is not found.
     */
    public CalendarEvent mCalendarEvent;

    /**
     * Never null: setCallback replaces null with the logging fallback.
     */
    public Callback mCallback = Fallback.INSTANCE;

    public void setCallback(final Callback callback) {
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
        // A non-empty placeholder: AlertDialog leaves out its title area when built with an empty
        // title. onLoadFinished later writes the event title there.
        builder.setTitle(" ");
        builder.setMessage(R.string.module_calendar_dialog_delete_event_message);
        builder.setPositiveButton(R.string.module_calendar_dialog_delete_event_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores a click that arrives while the event is still unknown.
                if (mCalendarEvent != null) {
                    mCallback.onDeleteEventAsked(mCalendarEvent);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // If the load has already finished, this enables the button at once; otherwise the
                // button stays off until onLoadFinished.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mCalendarEvent != null);
            }
        });
        // The load starts together with the dialog, and its result comes back through
        // onLoadFinished.
        LoaderManager.getInstance(this).initLoader(EVENT_LOADER_ID, null, this);
        return dialog;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return CalendarEventsQuery.getInstance().createLoader(getActivity(), getArguments().getLong(EVENT_ID_KEY));
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final LoaderResult result = (LoaderResult) data;
        final Cursor cursor = result == null ? null : (Cursor) result.mRaw;
        // A missing, closed or empty cursor leaves mCalendarEvent null, so the button stays
        // disabled and the title blank.
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return;
        }
        mCalendarEvent = CalendarEventsQuery.restore(getActivity(), cursor);
        final AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog is null if the load finishes before the dialog is set, and the button is null
        // before the dialog is shown. onShow covers both cases.
        if (dialog != null) {
            dialog.setTitle(mCalendarEvent.getTitle());
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing held.
    }

    /**
     * Simple internal fallback for {@link DeleteEventDialogFragment.Callback}.
     */
    public static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onDeleteEventAsked(CalendarEvent event) {
            // Reached only when no callback was set, so confirming then just logs a warning.
            Log.w(TAG, "Fallback : onDeleteEventAsked()");
        }
    }
}
