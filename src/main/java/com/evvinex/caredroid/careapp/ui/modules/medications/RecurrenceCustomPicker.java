/*
 * Extends the recurrence picker dialog so a module can relabel the frequency choices, hide the end
 * control and add a repeat switch. While that switch is off, the other controls are disabled and
 * OK hands back a null rule. The options map is read while the dialog is built, so it must be set
 * first. onStart then renames the neutral button and takes over the positive one, and buildRule
 * can turn a plain monthly rule into an nth-weekday rule.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import java.util.Map;

/**
 * The recurrence picker as configured by a module: {@link #mViewOptions} (set before it is shown)
 * says which of its controls show and what they start on. See {@link RecurrenceViewOption.Option}.
 */
public class RecurrenceCustomPicker extends RecurrencePickerDialog {

    /**
     * The kinds of entity the picker is configured for.
     */
    public enum ViewType {
        MEDICATION
    }

    public static class RecurrenceViewOption {

        public enum Option {
            /** Integer: visibility of the "ends on a date" control (View.VISIBLE, INVISIBLE, GONE). */
            END_SPINNER,
            /**
             * Integer: a string-array resource naming the choices: "does not repeat" first, then
             * one label for each of {@link RecurrencePickerDialog#FREQUENCIES} in order.
             */
            RECURRENCE_LIST,
            /** Boolean: whether the "repeat" toggle starts on; while it is off, OK hands no rule. */
            TOGGLE_BTN_DEFAULT,
            /** Integer: visibility of the "repeat" toggle. */
            TOGGLE_BTN_VISIBILITY,
            /**
             * Boolean: whether a monthly rule repeats on the nth weekday of the start day ("every
             * second Tuesday") rather than on its day of the month.
             */
            CZ_MONTHLY_GROUP
        }
    }

    /**
     * When the map is null, or a key is missing or maps to null, each option takes the default
     * given where it is read. Values must have the type their Option documents, or the cast at the
     * read fails.
     */
    public Map<RecurrenceViewOption.Option, Object> mViewOptions;

    public Switch mRepeatToggle;

    /**
     * Set only when a RECURRENCE_LIST resource is given; entry 0 becomes the neutral button's
     * text.
     */
    public String[] mRecurrenceLabels;

    public RecurrenceCustomPicker args(Bundle extras) {
        setArguments(extras);
        return this;
    }

    public final Object getViewOption(RecurrenceViewOption.Option option, Object defaultValue) {
        Object value = mViewOptions != null ? mViewOptions.get(option) : null;
        return value != null ? value : defaultValue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        int listId = (Integer) getViewOption(RecurrenceViewOption.Option.RECURRENCE_LIST, 0);
        if (listId != 0) {
            mRecurrenceLabels = getResources().getStringArray(listId);
            // A list is used only when it is longer than FREQUENCIES. Entries 1 to
            // FREQUENCIES.length fill the spinner: with four frequencies, a five-entry array gives
            // entries 1 to 4, and any entries past that are ignored.
            if (mRecurrenceLabels.length > FREQUENCIES.length) {
                String[] labels = new String[FREQUENCIES.length];
                System.arraycopy(mRecurrenceLabels, 1, labels, 0, FREQUENCIES.length);
                // Setting a new adapter resets the selection, so the position the base dialog
                // chose is read first and put back.
                int selected = mFreqSpinner.getSelectedItemPosition();
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mFreqSpinner.setAdapter(adapter);
                mFreqSpinner.setSelection(selected);
            }
        }

        mUntilCheck.setVisibility((Integer) getViewOption(RecurrenceViewOption.Option.END_SPINNER, View.VISIBLE));

        // Built in code and added as the first child of the preview's parent.
        mRepeatToggle = new Switch(getActivity());
        mRepeatToggle.setChecked((Boolean) getViewOption(RecurrenceViewOption.Option.TOGGLE_BTN_DEFAULT, true));
        mRepeatToggle.setVisibility((Integer) getViewOption(RecurrenceViewOption.Option.TOGGLE_BTN_VISIBILITY, View.VISIBLE));
        mRepeatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> enableControls(isChecked));
        ((ViewGroup) mPreview.getParent()).addView(mRepeatToggle, 0);
        // The change listener fires only on later changes, so the controls are set to the starting
        // state here.
        enableControls(mRepeatToggle.isChecked());
        return dialog;
    }

    public final void enableControls(boolean enabled) {
        mFreqSpinner.setEnabled(enabled);
        mInterval.setEnabled(enabled);
        mUntilCheck.setEnabled(enabled);
        for (View button : mWeekButtons) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog is shown, which the base onStart does; with no
        // dialog there is nothing to adjust.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutral != null && mRecurrenceLabels != null && mRecurrenceLabels.length > 0) {
            neutral.setText(mRecurrenceLabels[0]);
        }
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) {
            // Replacing the click listener stops the dialog from closing by itself. So dismiss is
            // called here, after the rule (or null when the switch is off) has been handed on.
            positive.setOnClickListener(v -> {
                if (mRecurrenceSetListener != null) {
                    mRecurrenceSetListener.onRecurrenceSet(mRepeatToggle.isChecked() ? buildRule() : null);
                }
                dismiss();
            });
        }
    }

    /**
     * The rule as picked, a monthly rule on its start day turned into its nth weekday when
     * {@link RecurrenceViewOption.Option#CZ_MONTHLY_GROUP} says so.
     */
    public final String buildRule() {
        // Applies only to monthly rules with no weekday picked. For example, a start on the 16th,
        // a Tuesday, gives (16 - 1) / 7 + 1 = 3, the third Tuesday; days 1 to 7 give 1 and days 29
        // to 31 give 5.
        if ((Boolean) getViewOption(RecurrenceViewOption.Option.CZ_MONTHLY_GROUP, false)
                && mModel.freq == EventRecurrence.MONTHLY && mModel.bydayCount == 0) {
            mModel.byday = new int[]{EventRecurrence.timeDay2Day(mStartTime.weekDay)};
            mModel.bydayNum = new int[]{(mStartTime.monthDay - 1) / 7 + 1};
            mModel.bydayCount = 1;
            // The day-of-month part is cleared so the rule keeps only the weekday form. Because
            // mModel itself changes, a later call sees bydayCount 1 and leaves the rule as it is.
            mModel.bymonthday = null;
            mModel.bymonthdayCount = 0;
        }
        return mModel.toString();
    }
}
