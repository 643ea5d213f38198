/*
 * Shows a titleless dialog for editing a refill reminder's date, time, repeat rule and remarks,
 * prefilled from the fragment arguments stored under the KEY_ constants.
 * RefillReminderEditDialog_ViewBinding assigns the four form fields, and they must already be
 * assigned when onCreateView reaches them. That class also handles the done and cancel buttons.
 * Two maps translate between spinner labels and RRULE strings in both directions. On done, the
 * chosen rule, date, time and remark text go to mListener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.walmart.caredroid.R;

import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class RefillReminderEditDialog extends BaseDialogFragment
{
    @NonNull
    public static final String TAG = RefillReminderEditDialog.class.getCanonicalName();

    /**
     * Argument key for the initial date; the value is read back as a Serializable and cast to
     * LocalDate, so callers must store a LocalDate under it.
     */
    @NonNull
    public static final String KEY_LOCAL_DATE = Authorities.createKeyConst(TAG, "localDate");

    @NonNull
    public static final String KEY_LOCAL_TIME = Authorities.createKeyConst(TAG, "localTime");

    /**
     * Argument key for the initial recurrence rule string; an absent or empty value means no
     * repeat.
     */
    @NonNull
    public static final String KEY_RRULE = Authorities.createKeyConst(TAG, "rrule");

    @NonNull
    public static final String KEY_REMARKS = Authorities.createKeyConst(TAG, "remarks");

    @BindView(R.id.dialog_refill_reminder_date)
    public ComponentFormFieldDatePicker    mDatePicker;

    @BindView(R.id.dialog_refill_reminder_time)
    public ComponentFormFieldTimePicker    mTimePicker;

    @BindView(R.id.refill_reminder_and_then_every_spinner)
    public ComponentFormFieldSpinner       mRecurrenceSpinner;

    @BindView(R.id.refill_reminder_remarks)
    public ComponentFormFieldMultilineLineSentence mRemarksView;

    /**
     * Rule the dialog was opened with; the done handler falls back to it when the spinner has no
     * selected text.
     */
    @Nullable
    public String                  mRrule;
    /**
     * Maps each spinner label to its rule; the none label maps to an empty rule, so picking it
     * reports an empty string rather than null.
     */
    @NonNull
    public HashMap<String, String> mDisplayStringToRruleMap = new HashMap<>();
    /**
     * Reverse lookup used only to choose the initial label; it has no entry for the none option,
     * which the empty-rule branch in onCreateView covers instead.
     */
    @NonNull
    public HashMap<String, Integer> mRruleToDisplayStringResMap = new HashMap<>();

    // Listener
    public interface ReminderSetListener
    {
        /**
         * Called when done is pressed; rrule comes from the selected label, or from the opening
         * rule when nothing is selected.
         */
        void onDoneClicked(@NonNull LocalDate date, @NonNull LocalTime time, @Nullable String rrule, @NonNull String remark);
    }

    @Nullable
    public ReminderSetListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must happen here, before the dialog gets its content, since Android rejects
        // requestFeature once content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Labels come from getString, so the keys follow the current locale; put overwrites any
        // earlier entries when the view is created again.
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_none), "");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_14_days), "FREQ=DAILY;INTERVAL=14");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_15_days), "FREQ=DAILY;INTERVAL=15");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_28_days), "FREQ=DAILY;INTERVAL=28");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_30_days), "FREQ=DAILY;INTERVAL=30");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_60_days), "FREQ=DAILY;INTERVAL=60");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_90_days), "FREQ=DAILY;INTERVAL=90");

        mRruleToDisplayStringResMap.put("FREQ=DAILY;INTERVAL=14", R.string.refill_reminder_14_days);
        mRruleToDisplayStringResMap.put("FREQ=DAILY;INTERVAL=15", R.string.refill_reminder_15_days);
        mRruleToDisplayStringResMap.put("FREQ=DAILY;INTERVAL=28", R.string.refill_reminder_28_days);
        mRruleToDisplayStringResMap.put("FREQ=DAILY;INTERVAL=30", R.string.refill_reminder_30_days);
        mRruleToDisplayStringResMap.put("FREQ=DAILY;INTERVAL=60", R.string.refill_reminder_60_days);
        mRruleToDisplayStringResMap.put("FREQ=DAILY;INTERVAL=90", R.string.refill_reminder_90_days);

        // getArguments must be non-null here; a missing date or time passes null to the pickers,
        // and a missing remark becomes empty text.
        mDatePicker.setDate((LocalDate) getArguments().getSerializable(KEY_LOCAL_DATE));
        mTimePicker.setLocalTime((LocalTime) getArguments().getSerializable(KEY_LOCAL_TIME));
        mRrule = getArguments().getString(KEY_RRULE);
        mRemarksView.setText(getArguments().getString(KEY_REMARKS, ""));
        // Chooses the spinner label: a null or empty rule shows none. A preset such as
        // FREQ=DAILY;INTERVAL=30 shows the 30-day label. Any other rule is parsed with
        // EventRecurrence and described by getRepeatString.
        if (TextUtils.isEmpty(mRrule))
        {
            mRecurrenceSpinner.setText_2(getString(R.string.refill_reminder_none));
        }
        else if (mRruleToDisplayStringResMap.containsKey(mRrule))
        {
            mRecurrenceSpinner.setText_2(getString(mRruleToDisplayStringResMap.get(mRrule)));
        }
        else
        {
            final EventRecurrence eventRecurrence = new EventRecurrence();
            eventRecurrence.parse(mRrule);
            mRecurrenceSpinner.setText_2(ViewGroupUtilsApi14.getRepeatString(getActivity(), getResources(), eventRecurrence, false));
        }

        return rootView;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.dialog_fragment_refill_reminder_edit;
    }
}
