/*
 * Shows a two-button alert dialog that asks whether an action applies to all occurrences of a
 * recurring calendar event or to just one, and reports the choice through a Callback. newInstance
 * stores the event id, the two button label resource ids and an opaque user bundle in the fragment
 * arguments. onCreateDialog builds the dialog and starts a loader that queries the event by that
 * id. When the load finishes, the restored CalendarEvent goes into mCalendarEvent and its title
 * replaces the placeholder title. Button clicks pass mCalendarEvent and the user bundle to the
 * callback, so a click before the load completes passes a null event.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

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
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

public class CustomRecurrentEventDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Receives the user's choice; both methods get the loaded event (null until a row has been
     * restored) and the bundle given to newInstance.
     */
    public interface Callback {
        void onAllAsked(final CalendarEvent calendarEvent,
                        final Bundle userArgs);

        void onOneAsked(final CalendarEvent calendarEvent,
                        final Bundle userArgs);
    }

    public static final String TAG = CustomRecurrentEventDialogFragment.class.getSimpleName();

    public static final int EVENT_LOADER_ID = Authorities.createLoaderId(TAG, "eventLoaderId");

    public static final String KEY_EVENT_ID = Authorities.createKeyConst(TAG, "eventId");

    public static final String KEY_ALL_STRING_RES_ID = Authorities.createKeyConst(TAG, "allStringResId");

    public static final String KEY_ONE_STRING_RES_ID = Authorities.createKeyConst(TAG, "oneStringResId");

    public static final String KEY_USER_ARGS = Authorities.createKeyConst(TAG, "userArgs");

    /**
     * allStringResId and oneStringResId must be string resource ids, because onCreateDialog
     * resolves them with getString. userArgs may be null, in which case both callbacks receive
     * null as userArgs.
     */
    public static CustomRecurrentEventDialogFragment newInstance(final long eventId,
                                                                 final int allStringResId,
                                                                 final int oneStringResId,
                                                                 final Bundle userArgs) {
        CustomRecurrentEventDialogFragment interactor = new CustomRecurrentEventDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_EVENT_ID, eventId);
        arguments.putInt(KEY_ALL_STRING_RES_ID, allStringResId);
        arguments.putInt(KEY_ONE_STRING_RES_ID, oneStringResId);
        arguments.putBundle(KEY_USER_ARGS, userArgs);
        // Retaining the instance keeps mCalendarEvent and mCallback across activity recreation,
        // instead of falling back to null and the logging fallback.
        interactor.setRetainInstance(true);
        interactor.setArguments(arguments);
        return interactor;
    }

    /**
     * Null until onLoadFinished restores a row; it is handed to the callback on either button
     * click.
     */
    public CalendarEvent mCalendarEvent;

    /**
     * Starts as the logging fallback so a click never calls through a null reference; setCallback
     * keeps it non-null.
     */
    public Callback mCallback = Fallback.INSTANCE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
        final String all = getString(getArguments().getInt(KEY_ALL_STRING_RES_ID));
        // The positive button carries the "all" label and routes to onAllAsked; the negative
        // button below routes to onOneAsked.
        builder.setPositiveButton(all,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(final DialogInterface dialog,
                                                          final int which) {
                                          mCallback.onAllAsked(mCalendarEvent,
                                                               getArguments().getBundle(KEY_USER_ARGS));
                                      }
                                  });
        final String one = getString(getArguments().getInt(KEY_ONE_STRING_RES_ID));
        builder.setNegativeButton(one,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(final DialogInterface dialog,
                                                          final int which) {
                                          mCallback.onOneAsked(mCalendarEvent,
                                                               getArguments().getBundle(KEY_USER_ARGS));
                                      }
                                  });
        // AlertDialog only lays out a title area if a title is given when it is built, so a single
        // space is set here for onLoadFinished to overwrite later.
        builder.setMessage(getString(R.string.custom_recurrent_event_description))
               .setTitle(" ");
        // The loader starts only after the dialog exists. It is passed no bundle, so
        // onCreateLoader reads the event id from the fragment arguments instead.
        final AlertDialog dialog = builder.create();
        // Load calendar event info.
        LoaderManager.getInstance(this)
                     .initLoader(EVENT_LOADER_ID,
                                 null,
                                 this);
        return dialog;
    }

    @Override
    public Loader onCreateLoader(int id,
                                 Bundle bundle) {
        // Only EVENT_LOADER_ID is initialised by this fragment, so the query for the stored event
        // id is the branch that runs.
        return (id == EVENT_LOADER_ID)
               ? CalendarEventsQuery.getInstance()
                                    .createLoader(getActivity(),
                                                  getArguments().getLong(KEY_EVENT_ID))
               : null;
    }

    @Override
    public void onLoadFinished(Loader loader,
                                  Object data) {
        LoaderResult loaderResult = (LoaderResult) data;
        Cursor cursor = (Cursor) loaderResult.mRaw;
        // An empty result leaves mCalendarEvent unchanged, so the title stays a blank and the
        // callbacks still get the earlier value (null on a first load).
        if ((cursor == null) || !cursor.moveToFirst() ||
            cursor.isClosed()) {
            return;
        }
        final int id = loader.getId();
        if (id == EVENT_LOADER_ID) {
            mCalendarEvent = CalendarEventsQuery.restore(getActivity(),
                                                         cursor);
            // getDialog can be null if the load finishes while no dialog is attached; the event is
            // still stored for later clicks.
            if (getDialog() != null) {
                getDialog().setTitle(mCalendarEvent.getTitle());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Leaving this empty.
    }

    public void setCallback(final Callback callback) {
        // Passing null restores the fallback rather than clearing the field.
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }

    /**
     * Simple internal fallback for {@link com.evvinex.caredroid.careapp.ui.modules.calendar.CustomRecurrentEventDialogFragment.Callback}.
     */
    public static final class Fallback implements Callback {

        /**
         * A shared stateless instance that only logs a warning, which makes clicks with no
         * callback set visible in the log.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onAllAsked(final CalendarEvent calendarEvent,
                               final Bundle userArgs) {
            Log.w(TAG,
                  "Fallback : onAllAsked()");
        }

        @Override
        public void onOneAsked(final CalendarEvent calendarEvent,
                               final Bundle userArgs) {
            Log.w(TAG,
                  "Fallback : onOneAsked()");
        }

    }


}
