/*
 * Everything is built once in the constructor. Each reminder from the provider is parsed into an
 * EventRecurrence, and its time is added to that rule's list, which is re-sorted after every add.
 * Then every rule with a non-empty day text yields one display line keyed to that same list
 * object. Both maps are filled only here and share their lists, so changing a list through one map
 * changes it in the other.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An entity with reminders (a medication, a tracker) grouped with its reminders as lists show
 * them: the reminder times gathered by recurrence rule, and one line per rule such as
 * "<days> at <time>, <time> <time zone>".
 *
 * @param <T> the entity that owns the reminders
 */
public class ExpandedReminder<T> {

    /** The entity owning the reminders. */
    public final T mParent;

    /** The times of day ("HH:mm") of each recurrence rule, in time order. */
    public final ConsolidatedReminders mConsolidatedReminders = new ConsolidatedReminders();

    /** The display line of each rule, mapped to its times. */
    public final ConsolidatedFormattedReminders mConsolidatedFormattedReminders = new ConsolidatedFormattedReminders();

    /**
     * @param timeZone the short name of the user's time zone, added to each line; null adds none
     * @param provider gives the reminders of the parent that are to be shown
     */
    public ExpandedReminder(Context context, String timeZone, T parent, ReminderProvider<T> provider) {
        mParent = parent;

        final List<?> reminders = provider.getReminders(parent);
        if (reminders != null) {
            for (Object item : reminders) {
                // The provider's items must be Reminder instances; anything else fails this cast
                // with a ClassCastException.
                final Reminder reminder = (Reminder) item;
                final EventRecurrence rrule = EventRecurrenceUtils.parseRRule(reminder.getRRule());
                // Reminders whose parsed rules are equal keys share one list, so a rule set on
                // three reminders gives one line with three times.
                BaseRemindersEdit.RemindAtList times = mConsolidatedReminders.get(rrule);
                if (times == null) {
                    times = new BaseRemindersEdit.RemindAtList();
                    mConsolidatedReminders.put(rrule, times);
                }
                times.add(reminder.getRemindAt());
                Collections.sort(times, new Formatter.TimeComparatorString());
            }
        }

        final String atPart = context.getString(R.string.reminder_format_part_at);
        final String separator = context.getString(R.string.words_list_separator);
        // The rules come in HashMap order, so the lines follow the hash order of the rules, not
        // the order of the reminders.
        for (EventRecurrence rrule : mConsolidatedReminders.keySet()) {
            final String day = EventRecurrenceUtils.formatRRule(context, rrule);
            // Rules that format to an empty day string are left out of the text.
            if (TextUtils.isEmpty(day)) {
                continue;
            }
            final BaseRemindersEdit.RemindAtList times = mConsolidatedReminders.get(rrule);
            final List<String> formattedTimes = new ArrayList<>();
            for (String time : times) {
                // Times are stored as "HH:mm" and converted here by the list's own formatter; the
                // stored values stay unchanged.
                formattedTimes.add(times.mFormatter.formatTimeFrom24H(time));
            }
            final StringBuilder line = new StringBuilder(day);
            line.append(" ").append(atPart).append(" ");
            // Example: day D, at-word W, separator ",", formatted times A and B and zone Z give "D
            // W A, B Z".
            line.append(TextUtils.join(separator + " ", formattedTimes));
            if (!TextUtils.isEmpty(timeZone)) {
                line.append(" ").append(timeZone);
            }
            // A line equal to an earlier one replaces that entry's times and keeps the entry's
            // first position.
            mConsolidatedFormattedReminders.put(line.toString(), times);
        }
    }

    /**
     * Gives the reminders of an entity that are to be shown.
     */
    public interface ReminderProvider<T> {

        List<?> getReminders(T parent);
    }

    /**
     * Reminder times gathered by recurrence rule.
     */
    public static class ConsolidatedReminders extends HashMap<EventRecurrence, BaseRemindersEdit.RemindAtList> {
    }

    /**
     * Reminder times by display line, in the order the lines were made.
     */
    public static class ConsolidatedFormattedReminders extends LinkedHashMap<String, BaseRemindersEdit.RemindAtList> {
    }
}
