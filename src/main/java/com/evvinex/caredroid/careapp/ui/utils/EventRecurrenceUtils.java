/*
 * Turns recurrence rule strings into EventRecurrence objects and readable text. A parse failure is
 * reported and replaced by a daily rule, so parsing always yields a usable object. Formatting
 * gives text only when the repeat string exists and the recurrence picker can handle the rule;
 * otherwise it gives null.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.walmart.caredroid.R;

import java.util.ArrayList;

public class EventRecurrenceUtils {

    public static ArrayList<String> FORMAT_CONSTANTS;

    /**
     * <p>Formats the recurrence rule of an event to a human readable string.</p>
     *
     * @param context A context used by the formatter
     * @param rrule   The event's recurrence RuleField
     * @return The formatted RuleField's value
     */
    @Nullable
    public static String formatRRule(Context context, @Nullable String rrule) {
        // A rule that fails to parse is formatted as daily, not as null.
        EventRecurrence recurrence = parseRRule(rrule);
        return formatRRule(context, recurrence);
    }

    /**
     * <p>Parses a given RRule into an "EventRecurrence" object</p>
     *
     * @param rrule The RRule to parse
     * @return The {@link EventRecurrence} object associated with the parsed RRule
     */
    public static EventRecurrence parseRRule(@Nullable String rrule) {
        EventRecurrence recurrence = new EventRecurrence();
        return parseRRule(recurrence, rrule);
    }

    /**
     * <p>Formats the recurrence rule of an event to a human readable string.</p>
     *
     * @param context    A context used by the formatter
     * @param recurrence The associated {@link EventRecurrence} object
     * @return The formatted RuleField's value or null if it cannot be parsed
     */
    @Nullable
    public static String formatRRule(Context context, EventRecurrence recurrence) {
        // The text is returned only if this helper produced a string and the picker can edit the
        // rule; every other case returns null.
        String recurrenceStr = ViewGroupUtilsApi14.getRepeatString(context, context.getResources(), recurrence, true);
        boolean canHandle = false;
        if(recurrenceStr == null) {
            recurrenceStr = context.getString(R.string.module_calendar_edit_custom);
        } else {
            canHandle = RecurrencePickerDialog.canHandleRecurrenceRule(recurrence);
        }
        return canHandle ? recurrenceStr : null;
    }

    /**
     * Fills the recurrence object that is passed in and returns it, so any earlier contents of
     * that object are replaced.
     */
    public static EventRecurrence parseRRule(EventRecurrence recurrence, @Nullable String rrule) {
        try {
            recurrence.parse(rrule);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to parse event recurrence (rrule=" + rrule + ")", e);
            // Any parse failure, including a null rule if parse rejects it, falls back to a daily
            // rule, so callers never get an unparsed object.
            recurrence.parse("FREQ=DAILY");
        }
        return recurrence;
    }
}
