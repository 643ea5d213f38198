package com.evvinex.caredroid.pods.recurrencepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;
import com.walmart.caredroid.R;

/**
 * Lets the user build a recurrence rule: daily, weekly on chosen days, monthly or yearly, every n
 * periods, optionally until a date. It opens on the rule of the "bundle_event_rrule" argument
 * when it can handle it, else on a weekly rule on the start day ("bundle_event_start_time" in the
 * "bundle_event_time_zone" zone). The rule is handed to {@link #mRecurrenceSetListener}; "does
 * not repeat" hands null.
 */
public class RecurrencePickerDialog extends PatchedDialogFragment {

    public interface OnRecurrenceSetListener {
        void onRecurrenceSet(String rrule);
    }

    public static final String BUNDLE_START_TIME_MILLIS = "bundle_event_start_time";
    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";
    public static final String BUNDLE_RRULE = "bundle_event_rrule";

    public static final int[] FREQUENCIES = {EventRecurrence.DAILY, EventRecurrence.WEEKLY, EventRecurrence.MONTHLY, EventRecurrence.YEARLY};

    public OnRecurrenceSetListener mRecurrenceSetListener;

    public EventRecurrence mModel = new EventRecurrence();
    public Time mStartTime;
    public TextView mPreview;
    public Spinner mFreqSpinner;
    public EditText mInterval;
    public LinearLayoutWithMaxWidth mWeekGroup;
    public final WeekButton[] mWeekButtons = new WeekButton[7];
    public CheckBox mUntilCheck;
    /**
     * Set while the views are filled from the model, so their listeners leave the model alone.
     */
    public boolean mUpdatingViews;

    /**
     * Whether the picker can show and edit the rule: a daily, weekly, monthly or yearly rule with
     * at most one of UNTIL and COUNT, BYDAY ordinals only for one monthly day, at most one
     * BYMONTHDAY (not with BYDAY), and no other BY parts.
     */
    public static boolean canHandleRecurrenceRule(EventRecurrence er) {
        switch (er.freq) {
            case EventRecurrence.DAILY:
            case EventRecurrence.WEEKLY:
            case EventRecurrence.MONTHLY:
            case EventRecurrence.YEARLY:
                break;
            default:
                return false;
        }
        if (er.count > 0 && !TextUtils.isEmpty(er.until)) {
            return false;
        }
        int ordinals = 0;
        for (int i = 0; i < er.bydayCount; i++) {
            if (er.bydayNum != null && er.bydayNum[i] != 0) {
                ordinals++;
            }
        }
        if (ordinals > 1 || (ordinals > 0 && er.freq != EventRecurrence.MONTHLY)) {
            return false;
        }
        if (er.bymonthdayCount > 1) {
            return false;
        }
        if (er.freq == EventRecurrence.MONTHLY && (er.bydayCount > 1 || (er.bydayCount > 0 && er.bymonthdayCount > 0))) {
            return false;
        }
        return er.otherParts.isEmpty();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String timeZone = args.getString(BUNDLE_TIME_ZONE);
        mStartTime = new Time(TextUtils.isEmpty(timeZone) ? Time.getCurrentTimezone() : timeZone);
        mStartTime.set(args.getLong(BUNDLE_START_TIME_MILLIS, System.currentTimeMillis()));
        mStartTime.normalize(true);

        final String rrule = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_RRULE) : args.getString(BUNDLE_RRULE);
        boolean parsed = false;
        if (!TextUtils.isEmpty(rrule)) {
            try {
                mModel.parse(rrule);
                parsed = canHandleRecurrenceRule(mModel);
            } catch (EventRecurrence.InvalidFormatException e) {
                parsed = false;
            }
        }
        if (!parsed) {
            mModel.parse("FREQ=WEEKLY");
            setWeekDays(new int[]{EventRecurrence.timeDay2Day(mStartTime.weekDay)});
        }
        mModel.startDate = mStartTime;

        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        mPreview = new TextView(context);
        content.addView(mPreview);

        mFreqSpinner = new Spinner(context);
        final String[] labels = new String[FREQUENCIES.length];
        for (int i = 0; i < FREQUENCIES.length; i++) {
            final EventRecurrence sample = new EventRecurrence();
            sample.freq = FREQUENCIES[i];
            sample.startDate = mStartTime;
            labels[i] = ViewGroupUtilsApi14.getRepeatString(context, context.getResources(), sample, false);
        }
        final ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels);
        freqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFreqSpinner.setAdapter(freqAdapter);
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i] == mModel.freq) {
                mFreqSpinner.setSelection(i);
            }
        }
        mFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setFrequency(FREQUENCIES[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        content.addView(mFreqSpinner);

        final LinearLayout intervalRow = new LinearLayout(context);
        intervalRow.setOrientation(LinearLayout.HORIZONTAL);
        final TextView intervalLabel = new TextView(context);
        intervalLabel.setText(R.string.recurrence_picker_interval);
        intervalRow.addView(intervalLabel);
        mInterval = new EditText(context);
        mInterval.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInterval.setEms(3);
        mInterval.setText(String.valueOf(Math.max(1, mModel.interval)));
        mInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int interval = 1;
                try {
                    interval = Math.max(1, Math.min(99, Integer.parseInt(s.toString())));
                } catch (NumberFormatException e) {
                    // An empty field counts as 1.
                }
                mModel.interval = interval > 1 ? interval : 0;
                updatePreview();
            }
        });
        intervalRow.addView(mInterval);
        content.addView(intervalRow);

        mWeekGroup = new LinearLayoutWithMaxWidth(context);
        mWeekGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            final int day = EventRecurrence.DAYS[i];
            final WeekButton button = new WeekButton(context);
            final String name = DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_SHORTEST);
            button.setTextOn(name);
            button.setTextOff(name);
            button.setChecked(hasWeekDay(day));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onWeekDayChanged();
                }
            });
            mWeekButtons[i] = button;
            mWeekGroup.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        content.addView(mWeekGroup);

        mUntilCheck = new CheckBox(context);
        mUntilCheck.setChecked(!TextUtils.isEmpty(mModel.until));
        mUntilCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUntilCheck.isChecked()) {
                    pickUntilDate();
                } else {
                    mModel.until = null;
                    updatePreview();
                }
            }
        });
        content.addView(mUntilCheck);

        updateViews();

        final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(context);
        builder.setTitle(R.string.recurrence_picker_title);
        builder.setView(content);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mRecurrenceSetListener != null) {
                    mRecurrenceSetListener.onRecurrenceSet(mModel.toString());
                }
            }
        });
        builder.setNeutralButton(R.string.module_calendar_edit_does_not_repeat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mRecurrenceSetListener != null) {
                    mRecurrenceSetListener.onRecurrenceSet(null);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_RRULE, mModel.toString());
    }

    public final boolean hasWeekDay(int day) {
        for (int i = 0; i < mModel.bydayCount; i++) {
            if (mModel.byday[i] == day) {
                return true;
            }
        }
        return false;
    }

    public final void setWeekDays(int[] days) {
        mModel.byday = days;
        mModel.bydayNum = new int[days.length];
        mModel.bydayCount = days.length;
    }

    /**
     * A weekly rule keeps its days (the start day when none); the other frequencies repeat on the
     * start date, a monthly rule keeping the day it was read with.
     */
    public final void setFrequency(int freq) {
        if (freq == mModel.freq) {
            return;
        }
        final boolean keepMonthlyDay = freq == EventRecurrence.MONTHLY && mModel.freq == EventRecurrence.MONTHLY;
        mModel.freq = freq;
        if (!keepMonthlyDay) {
            setWeekDays(new int[0]);
            mModel.bymonthday = null;
            mModel.bymonthdayCount = 0;
        }
        if (freq == EventRecurrence.WEEKLY) {
            setWeekDays(new int[]{EventRecurrence.timeDay2Day(mStartTime.weekDay)});
        }
        updateViews();
    }

    public final void onWeekDayChanged() {
        if (mUpdatingViews) {
            return;
        }
        int count = 0;
        final int[] days = new int[7];
        for (int i = 0; i < 7; i++) {
            if (mWeekButtons[i].isChecked()) {
                days[count++] = EventRecurrence.DAYS[i];
            }
        }
        // At least one day: unchecking the last one brings back the start day.
        if (count == 0) {
            mWeekButtons[mStartTime.weekDay].setChecked(true);
            return;
        }
        final int[] selected = new int[count];
        System.arraycopy(days, 0, selected, 0, count);
        setWeekDays(selected);
        updatePreview();
    }

    /**
     * The rule ends on the last second of the picked day, written in UTC.
     */
    public final void pickUntilDate() {
        final Time initial = new Time(mStartTime);
        initial.monthDay += 7;
        initial.normalize(true);
        final DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final Time until = new Time(mStartTime.timezone);
                until.set(59, 59, 23, dayOfMonth, month, year);
                until.switchTimezone(Time.TIMEZONE_UTC);
                until.normalize(false);
                mModel.until = until.format2445();
                mModel.count = 0;
                updateViews();
            }
        }, initial.year, initial.month, initial.monthDay);
        picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mUntilCheck.setChecked(!TextUtils.isEmpty(mModel.until));
            }
        });
        picker.show();
    }

    public final void updateViews() {
        mWeekGroup.setVisibility(mModel.freq == EventRecurrence.WEEKLY ? View.VISIBLE : View.GONE);
        mUpdatingViews = true;
        for (int i = 0; i < 7; i++) {
            mWeekButtons[i].setChecked(hasWeekDay(EventRecurrence.DAYS[i]));
        }
        mUpdatingViews = false;
        updatePreview();
    }

    public final void updatePreview() {
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        final String text = ViewGroupUtilsApi14.getRepeatString(context, context.getResources(), mModel, true);
        mPreview.setText(text == null ? getString(R.string.module_calendar_edit_custom) : text);
        if (!TextUtils.isEmpty(mModel.until)) {
            final Time until = new Time();
            until.parse(mModel.until);
            mUntilCheck.setText(getString(R.string.module_calendar_recurrence_end_on_date,
                    DateUtils.formatDateTime(context, until.toMillis(false), DateUtils.FORMAT_SHOW_DATE)));
        } else {
            mUntilCheck.setText(getString(R.string.module_calendar_recurrence_end_on_date, "…"));
        }
    }
}
