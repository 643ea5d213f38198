/*
 * Shows the calendar's empty-state dialog with no title and two clickable text areas. The add area
 * dismisses the dialog and asks the Callback to add an event. The dismiss area records in the
 * calendar module's preferences that the user acknowledged the screen, then dismisses. onClick
 * reads mSettings, which onCreate fills, so clicks depend on onCreate having run first.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class EmptyStateDialogFragment extends PatchedDialogFragment implements View.OnClickListener {


    public interface Callback {
        void onAddEventAsked();
    }

    public static final String TAG = EmptyStateDialogFragment.class.getSimpleName();

    /**
     * Defaults to the logging fallback so onClick never calls through null; setCallback keeps it
     * non-null.
     */
    public Callback mCallback = Fallback.INSTANCE;

    public CalendarLocalSettings mSettings;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.module_calendar_empty_state_add_entry:
                dismiss();
                mCallback.onAddEventAsked();
                break;
            case R.id.module_calendar_empty_state_dismiss:
                // apply writes the "emptyStateGotIt" flag asynchronously, so dismiss runs without
                // waiting for the write to reach storage.
                mSettings.mPreferences
                         .edit()
                         .putBoolean("emptyStateGotIt",
                                     true)
                         .apply();
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings registered under "calendar" must be a CalendarLocalSettings, otherwise this
        // cast throws ClassCastException.
        mSettings = (CalendarLocalSettings) AppHelper.moduleSettingsFor("calendar");
        // STYLE_NO_TITLE with the current theme removes the dialog title bar, so the inflated
        // layout is the whole content.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final LayoutInflater castInflater = CareDroidTheme.from(getActivity());
        View mainView = castInflater.inflate(R.layout.fragment_module_calendar_empty_state_dialog,
                                             container,
                                             false);
        // Adding click on important areas.
        ((TextView) mainView.findViewById(R.id.module_calendar_empty_state_add_entry)).setOnClickListener(this);
        ((TextView) mainView.findViewById(R.id.module_calendar_empty_state_dismiss)).setOnClickListener(this);
        return mainView;
    }

    public void setCallback(final Callback callback) {
        // Passing null restores the fallback rather than leaving the field null.
        mCallback = (callback != null) ? callback : Fallback.INSTANCE;
    }

    /**
     * Simple internal fallback for {@link com.evvinex.caredroid.careapp.ui.modules.calendar.EmptyStateDialogFragment.Callback}.
     */
    public static final class Fallback implements Callback {

        public static final Fallback INSTANCE = new Fallback();

        @Override
        public void onAddEventAsked() {
            Log.w(TAG,
                  "Fallback: onAddEventAsked()");
        }

    }


}
