/*
 * Shows a range of julian days as rows: an Integer row for each day header and a CalendarEvent row
 * for each event on that day. goTo or refresh computes the range and asks mCallback for its
 * events; setEvents, called back with the result, rebuilds every row from the first day. In
 * open-ended mode, a user scroll that reaches the end grows the range by DAYS_PER_LOAD and asks
 * for the whole range again. In fixed-days mode the range is exactly mNumDays, and mLoading holds
 * off further growth until an answer arrives.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Agenda list: one header per day followed by the events of that day, from the day it was sent to
 * onward. More days are asked for when the end of the list comes into view. With a number of days
 * set (the day and week views), it shows just those days, each with its header.
 */
public class AgendaListView extends ListView implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public interface Callback {
        /**
         * Asks for the events overlapping the range; the answer comes back through
         * {@link #setEvents(long, long, List)}.
         */
        void onEventsRangeAsked(long startMillis, long endMillis);

        void onEventClicked(CalendarEvent event);
    }

    /**
     * Number of days loaded at once.
     */
    public static final int DAYS_PER_LOAD = 30;

    public Callback mCallback;
    /**
     * 0 for the open-ended agenda, else the fixed number of days shown.
     */
    public int mNumDays;
    /**
     * 0 until the first goTo; refresh, onScroll and the fragments treat 0 as nothing loaded yet.
     */
    public int mFirstJulianDay;
    /**
     * The inclusive last day of the range.
     */
    public int mLastJulianDay;
    /**
     * The event to scroll to when the rows are next built; cleared once found.
     */
    public long mSelectedEventId;
    /**
     * Set by requestEvents and cleared by setEvents, so only one end-of-list load runs at a time.
     */
    public boolean mLoading;
    /**
     * Set by a scroll gesture and used up by the load it triggers.
     */
    public boolean mUserScrolled;
    public final AgendaAdapter mAdapter;

    public AgendaListView(Context context) {
        this(context, null);
    }

    public AgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new AgendaAdapter();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    /**
     * Shows the agenda from the day of the given time; an event id greater than 0 is scrolled to
     * once loaded. The days are loaded again when refresh is set or the day changed.
     */
    public void goTo(Time time, long id, boolean forced, boolean refresh) {
        final int julianDay = Calendars.getJulianDay(time);
        mSelectedEventId = id;
        // An empty adapter forces a load even when the day has not changed.
        if (forced || refresh || julianDay != mFirstJulianDay || mAdapter.getCount() == 0) {
            mFirstJulianDay = julianDay;
            // For a first day of 2460000, the open agenda runs to 2460029 and a 7-day view to
            // 2460006.
            mLastJulianDay = julianDay + (mNumDays > 0 ? mNumDays : DAYS_PER_LOAD) - 1;
            requestEvents();
        }
    }

    /**
     * Loads the current days again (after an event or the filters changed).
     */
    public void refresh() {
        if (mFirstJulianDay != 0) {
            requestEvents();
        }
    }

    public final void requestEvents() {
        if (mCallback != null) {
            // Without a callback nothing is requested, and mLoading keeps its previous value.
            mLoading = true;
            // The end is one millisecond before the next day starts, so the range covers the whole
            // last day.
            mCallback.onEventsRangeAsked(startOfDay(mFirstJulianDay), startOfDay(mLastJulianDay + 1) - 1);
        }
    }

    public static long startOfDay(int julianDay) {
        final Time time = new Time(Calendars.getTimeZone());
        // Time.setJulianDay returns the millis at the start of that day in the calendar time zone.
        return time.setJulianDay(julianDay);
    }

    /**
     * Builds the rows from the loaded events: each day with events gets a header, the first day
     * (or with a fixed number of days, every day) always gets one. An event lasting several days is listed on each of them.
     */
    public void setEvents(long startMillis, long endMillis, List<CalendarEvent> events) {
        mLoading = false;
        final List<Object> rows = new ArrayList<Object>();
        int selection = -1;
        // Every pass starts from the first day, so after the range grows the earlier days are
        // rebuilt too.
        for (int day = mFirstJulianDay; day <= mLastJulianDay; day++) {
            boolean headerAdded = false;
            if (day == mFirstJulianDay || mNumDays > 0) {
                rows.add(day);
                headerAdded = true;
            }
            for (CalendarEvent event : events) {
                // mStartDay and mEndDay are inclusive julian days. An event on days 10 to 12 adds
                // a row under each of those three headers.
                if (event.mStartDay <= day && event.mEndDay >= day) {
                    if (!headerAdded) {
                        rows.add(day);
                        headerAdded = true;
                    }
                    if (selection < 0 && mSelectedEventId > 0 && event.getLocalId() == mSelectedEventId) {
                        // The current size is the index the event is about to take; only the
                        // event's first appearance is selected.
                        selection = rows.size();
                    }
                    rows.add(event);
                }
            }
        }
        mAdapter.mRows = rows;
        mAdapter.notifyDataSetChanged();
        if (selection >= 0) {
            setSelection(selection);
            // Cleared so that later reloads of the same days do not jump back to this event.
            mSelectedEventId = 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object row = mAdapter.getItem(position);
        if (row instanceof CalendarEvent && mCallback != null) {
            mCallback.onEventClicked((CalendarEvent) row);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll gesture counts, so layout passes on a list that already fits on screen do
        // not extend it on their own.
        if (scrollState != SCROLL_STATE_IDLE) {
            mUserScrolled = true;
        }
    }

    /**
     * Near the end of the list the next days are loaded, once the user scrolled.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end test allows one row of slack. With 40 rows, the first visible at 32 and 7
        // visible, 39 reaches 39, and 30 more days are requested.
        if (mNumDays == 0 && mUserScrolled && !mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFirstJulianDay != 0) {
            // Reset so that one gesture leads to one load.
            mUserScrolled = false;
            mLastJulianDay += DAYS_PER_LOAD;
            requestEvents();
        }
    }

    public class AgendaAdapter extends BaseAdapter {
        public List<Object> mRows = new ArrayList<Object>();

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            final Object row = mRows.get(position);
            // Header rows get the negated julian day as their id. The cast relies on every
            // non-event row being an Integer.
            return row instanceof CalendarEvent ? ((CalendarEvent) row).getLocalId() : -((Integer) row);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 for headers and 1 for events; reusing convertView depends on these types matching
            // the row.
            return mRows.get(position) instanceof CalendarEvent ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are enabled only with a fixed number of days, which is what lets a long
            // press reach them in the day and week views.
            return getItemViewType(position) == 1 || mNumDays > 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = getContext();
            final Object row = mRows.get(position);
            if (row instanceof CalendarEvent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                final CalendarEvent event = (CalendarEvent) row;
                ((TextView) view.findViewById(android.R.id.text1)).setText(event.getTitle());
                // All-day events show their dates with the month abbreviated, other events show
                // their times, and the location, when not empty, follows after a dot.
                final String when = event.drawAsAllday()
                        ? Calendars.formatDateRange(context, event.getStartMillis(), event.getEndMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH)
                        : Calendars.formatDateRange(context, event.getStartMillis(), event.getEndMillis(), DateUtils.FORMAT_SHOW_TIME);
                ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(event.getLocation()) ? when : when + " · " + event.getLocation());
                return view;
            }
            TextView header = (TextView) convertView;
            if (header == null) {
                header = new TextView(context);
                // 8 dp converted to pixels, used as the vertical padding and doubled for the
                // sides.
                final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                header.setPadding(padding * 2, padding, padding * 2, padding);
                header.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // A recycled header keeps its padding and bold face and only gets new text.
            header.setText(dayLabel(context, (Integer) row));
            return header;
        }
    }

    /**
     * Today, yesterday and tomorrow get a relative label around the weekday and date.
     */
    public static String dayLabel(Context context, int julianDay) {
        final long millis = startOfDay(julianDay);
        final Time now = new Time(Calendars.getTimeZone());
        now.setToNow();
        // Today is worked out again on every call, in the calendar time zone, so the relative
        // labels follow the clock whenever headers are redrawn.
        final int today = Calendars.getJulianDay(now);
        final String date = Calendars.formatDateRange(context, millis, millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
        if (julianDay == today) {
            return context.getString(R.string.module_calendar_agenda_today, date);
        } else if (julianDay == today - 1) {
            return context.getString(R.string.module_calendar_agenda_yesterday, date);
        } else if (julianDay == today + 1) {
            return context.getString(R.string.module_calendar_agenda_tomorrow, date);
        }
        return date;
    }
}
