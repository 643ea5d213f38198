/*
 * Backs a reminder spinner with a fixed static list that pairs an offset in seconds before the
 * event (null for no reminder) with a label string resource. positionFromValue and getNone map
 * stored offsets to spinner positions; a null or unlisted offset falls back to position 0, the
 * "none" entry. The closed spinner view and the drop-down rows are both built by
 * createViewFromResource, which reads the label for each position from the static list.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.ListProcessor;
import com.evvinex.caredroid.utils.PairCompat;
import com.walmart.caredroid.R;

import java.util.LinkedList;
import java.util.List;

public class ReminderChoicesAdapter extends BaseAdapter {

    /**
     * first is the reminder offset in seconds, or null for no reminder; second is the label's
     * string resource id.
     */
    public static final class ReminderChoice extends PairCompat<Integer, Integer> {
        public ReminderChoice(final Integer first,
                              final Integer second) {
            super(first, second);
        }
    }


    /**
     * List order defines the spinner positions and item ids. Index 0 must stay the null "none"
     * entry, because getNone and the positionFromValue fallback depend on it. The list is static,
     * so every adapter shares it.
     */
    public static final List<ReminderChoice> sReminderChoices = new LinkedList<>();

    static {
        sReminderChoices.add(new ReminderChoice(null,
                                                R.string.module_calendar_reminder_choice_none));
        sReminderChoices.add(new ReminderChoice(0,
                                                R.string.module_calendar_reminder_choice_at_time_of_event));
        // Offsets are in seconds: 5 * 60 = 300 for five minutes, and 15 * 60 = 900 on the next
        // entry.
        sReminderChoices.add(new ReminderChoice(5 * 60,
                                                R.string.module_calendar_reminder_choice_5_minutes_before));
        sReminderChoices.add(new ReminderChoice(15 * 60,
                                                R.string.module_calendar_reminder_choice_15_minutes_before));
        sReminderChoices.add(new ReminderChoice(30 * 60,
                                                R.string.module_calendar_reminder_choice_30_minutes_before));
        sReminderChoices.add(new ReminderChoice(60 * 60,
                                                R.string.module_calendar_reminder_choice_1_hour_before));
        sReminderChoices.add(new ReminderChoice(2 * 60 * 60,
                                                R.string.module_calendar_reminder_choice_2_hours_before));
        // One day is 24 * 60 * 60 = 86400 seconds; the entries after it are multiples of that, for
        // example 7 days = 604800.
        sReminderChoices.add(new ReminderChoice(24 * 60 * 60,
                                                R.string.module_calendar_reminder_choice_1_day_before));
        sReminderChoices.add(new ReminderChoice(2 * 24 * 60 * 60,
                                                R.string.module_calendar_reminder_choice_2_days_before));
        sReminderChoices.add(new ReminderChoice(5 * 24 * 60 * 60,
                                                R.string.module_calendar_reminder_choice_5_days_before));
        sReminderChoices.add(new ReminderChoice(7 * 24 * 60 * 60,
                                                R.string.module_calendar_reminder_choice_1_week_before));
        // Ten days is 10 * 86400 = 864000 seconds, the largest offset in the list.
        sReminderChoices.add(new ReminderChoice(10 * 24 * 60 * 60,
                                                R.string.module_calendar_reminder_choice_10_days_before));
    }

    public static ReminderChoice getNone() {
        return sReminderChoices.get(0);
    }

    /**
     * Scans the list for an entry whose offset equals value. For example, 3600 matches index 5
     * (one hour) and returns 5, and 0 returns 1 (at time of event). A null value or an unlisted
     * one such as 42 returns 0.
     */
    public static int positionFromValue(final Integer value) {
        for (int i = 0; i < sReminderChoices.size(); ++i) {
            final ReminderChoice reminderChoice = sReminderChoices.get(i);
            // A null value never matches here, and the "none" entry's null offset is skipped, so
            // null reaches the index 0 fallback.
            if ((value != null) && (reminderChoice.first != null) && (value.compareTo(reminderChoice.first) == 0)) {
                return i;
            }
        }
        return 0;
    }

    public final Context mContext;

    public final LayoutInflater mInflater;

    public final List<String> mReminderChoiceStrings;

    public ReminderChoicesAdapter(final Context context) {
        mContext = context;
        mInflater = CareDroidTheme.from(mContext);
        // Getting values.
        ListProcessor.on(sReminderChoices)
                     .map(rc -> rc.first)
                     .asList();
        // Getting strings.
        mReminderChoiceStrings = ListProcessor.on(sReminderChoices)
                                              .map(rc -> mContext.getString(rc.second))
                                              .asList();
    }

    /**
     * Reuses convertView when one is given and inflates the given layout otherwise. The layout
     * must contain android.R.id.text1, which is filled with the label resolved for this position.
     */
    public final View createViewFromResource(final int position,
                                             final View convertView,
                                             final ViewGroup parent,
                                             final int resource) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(resource,
                                     parent,
                                     false);
        }
        // Finding text view.
        ViewUtils.setText(view,
                          android.R.id.text1,
                          mContext.getResources()
                                  .getString(sReminderChoices.get(position).second));
        return view;
    }

    @Override
    public int getCount() {
        return sReminderChoices.size();
    }

    @Override
    public View getDropDownView(final int position,
                                final View convertView,
                                final ViewGroup parent) {
        // Drop-down rows use the highlight layout, while getView uses the platform
        // simple_spinner_item for the closed spinner.
        return createViewFromResource(position,
                                      convertView,
                                      parent,
                                      R.layout.list_item_highlight_spinner_dropdown);
    }

    @Override
    public Object getItem(final int position) {
        return sReminderChoices.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so it stays valid only while the static list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        return createViewFromResource(position,
                                      convertView,
                                      parent,
                                      android.R.layout.simple_spinner_item);
    }


}
