/*
 * Builds a single-choice alert in which label i maps to RULES[i]. The current rule comes from the
 * fragment arguments under RecurrencePickerDialog.BUNDLE_RRULE, and a tap sends the matching rule
 * and closes the dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Dialog;
import android.os.Bundle;

import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.walmart.caredroid.R;

/**
 * Quick choice of a reminder's frequency from R.array.recurrence_cz: "does not repeat" (no rule),
 * daily, weekly, monthly or yearly; the rule is handed to {@link #mFrequencySetListener}.
 */
public class FrequencyPickerDialog extends PatchedDialogFragment {

    public interface OnFrequencySetListener {
        void setRRule(String rrule);
    }

    public static final String[] RULES = {null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY"};

    public OnFrequencySetListener mFrequencySetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] choices = getResources().getStringArray(R.array.recurrence_cz);
        // The labels are cut to the shorter array, so every index the dialog reports exists in
        // RULES.
        String[] labels = new String[Math.min(choices.length, RULES.length)];
        System.arraycopy(choices, 0, labels, 0, labels.length);

        String current = getArguments() != null ? getArguments().getString(RecurrencePickerDialog.BUNDLE_RRULE) : null;
        int checked = 0;
        // The loop starts at 1 because RULES[0] is null. A missing rule, or any rule that is not
        // an exact match such as FREQ=DAILY;INTERVAL=2, leaves item 0 checked.
        for (int i = 1; i < labels.length; i++) {
            if (RULES[i].equals(current)) {
                checked = i;
            }
        }

        ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
        builder.setSingleChoiceItems(labels, checked, (dialog, which) -> {
            // The listener is a plain field, so a recreated dialog has none until it is set again,
            // and a tap then only dismisses.
            if (mFrequencySetListener != null) {
                mFrequencySetListener.setRRule(RULES[which]);
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
