/*
 * Maps reminders of type T to their edit State in insertion order, and can remove reminders that
 * were newly created as duplicates of another reminder with the same recurrence rule and remind-at
 * time. Iterating through entrySet gives the entries sorted by Formatter.TimeComparator when mSort
 * is TIME. RemindAtList collects remind-at strings and builds a display-formatted copy once.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseRemindersEdit<T extends Reminder> extends LinkedHashMap<T, State> {

    public enum Sort {
        TIME
    }
    public Sort mSort = Sort.TIME;

    public static final int[] DEFAULT_REMIND_AT_VALUES = {
            9,
            12,
            18,
            22
    };

    /**
     * Holds 8 through 21, which fills slots 0 to 13; slots 14 to 23 keep Java's default 0.
     */
    public static final int[] REMIND_AT_HOURS_BASED = new int[24];
    static {
        for (int h = 8, i = 0 ; h <= 21 ; h++, i++) {
            REMIND_AT_HOURS_BASED[i] = h;
        }
    }

    public static String format(int hourOfTheDay) {
        // Example: 9 becomes "09:00" and 18 becomes "18:00".
        return String.format("%02d:00", hourOfTheDay);
    }

    /**
     * Groups reminders by their parsed recurrence rule in sorted order. A reminder whose remind-at
     * time was already seen for the same rule is removed only if its state is CREATED. Removing
     * from the map inside the loop works because entrySet returns a copy.
     */
    public void consolidate() {
        Reminder reminder;
        State state;

        Map<EventRecurrence, RemindAtList> reminders = new HashMap<EventRecurrence, RemindAtList>();

        Set<Map.Entry<T, State>> entries = entrySet();
        for (Map.Entry<T, State> entry : entries) {
            state = entry.getValue();
            reminder = entry.getKey();

            EventRecurrence eventRecurrence = EventRecurrenceUtils.parseRRule(reminder.getRRule());

            RemindAtList remindAtList = null;
            if (reminders.containsKey(eventRecurrence)) {
                remindAtList = reminders.get(eventRecurrence);
                // A duplicate whose state is not CREATED stays in the map, and its time is already
                // in the list.
                if (remindAtList.contains(reminder.getRemindAt())) {
                    if (state.getOperation() == State.Operation.CREATED) {
                        // Remove duplicate
                        remove(reminder);
                    }
                } else {
                    remindAtList.add(reminder.getRemindAt());
                }
            } else {
                remindAtList = new RemindAtList();
                remindAtList.add(reminder.getRemindAt());
            }
            reminders.put(eventRecurrence, remindAtList);

        }
    }

    @Override
    public Set<Map.Entry<T, State>> entrySet() {
        // Copies the entries into a list, sorts it, and returns a new LinkedHashSet in that order;
        // removing from the returned set leaves the map unchanged.
        List<Map.Entry<T, State>> list = new ArrayList<Map.Entry<T, State>>(super.entrySet());
        if (Sort.TIME == mSort) {
            Collections.sort(list, new Formatter.TimeComparator());
        }

        return new LinkedHashSet<Map.Entry<T, State>>(list);
    }

    public static class RemindAtList extends LinkedList<String> {

        public final Formatter.CZFormatter mFormatter;
        public RemindAtList mFormattedList;

        public RemindAtList() {
            super();
            mFormatter = Formatter.CZFormatter.getInstance();
        }

        /**
         * The times formatted for display; built from the 24h times on the first call and cached.
         */
        public RemindAtList formattedList() {
            // Built once and then reused, so times added to this list after the first call do not
            // appear in the formatted copy.
            if (mFormattedList == null) {
                mFormattedList = new RemindAtList();
                for (String time : this) {
                    mFormattedList.add(mFormatter.formatTimeFrom24H(time));
                }
            }
            return mFormattedList;
        }

    }
}
