/*
 * Month view that fills the week grid of SimpleDayPickerFragment with events. Whenever the grid
 * settles, either after a jump in goTo or at the end of a scroll, onWeeksSettled asks
 * CalendarEventsLoader for the visible weeks plus one week on each side. It also sends the visible
 * range to CalendarController. onEventsLoaded then files the events by julian day into
 * mEventsByDay, which the rows read through getEventsByDay. The loader is made in onCreate, but
 * the controller handler lives only with the view, so handleEvent and onWeeksSettled return early
 * while mListView is null.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.os.Bundle;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.View;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.CalendarEventsLoader;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

import java.util.ArrayList;
import java.util.List;

/**
 * Month view of the calendar: the weeks of the month grid with the events of each day. When a
 * scroll settles it loads the events of the visible weeks and tells the calendar of the month and
 * range shown; tapping a day opens that day.
 */
public class MonthByWeekFragment extends SimpleDayPickerFragment implements CalendarController.EventHandler, CalendarEventsLoader.Listener {

    public static final String TAG = MonthByWeekFragment.class.getSimpleName();

    public static final int EVENTS_LOADER_ID = Authorities.createLoaderId(TAG, "eventsLoader");

    public CalendarEventsLoader mEventsLoader;

    /**
     * Keyed by julian day. It is empty until the first load, and each onEventsLoaded replaces it
     * whole rather than merging, so days outside the latest range have no entry.
     */
    public SparseArray<List<CalendarEvent>> mEventsByDay = new SparseArray<List<CalendarEvent>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than with the view, so it already exists when super.onViewCreated calls
        // the overridden goTo, which schedules the first load.
        mEventsLoader = new CalendarEventsLoader(this, EVENTS_LOADER_ID, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after super.onViewCreated, so the list is built and positioned on the
        // selected month before any controller event is handled.
        CalendarController.getInstance().registerEventHandler(this);
    }

    @Override
    public void onDestroyView() {
        // Deregistered before super clears mListView.
        CalendarController.getInstance().deregisterEventHandler(this);
        super.onDestroyView();
    }

    /**
     * Without animation the grid is in place at the next layout, when the weeks shown are loaded;
     * an animated scroll loads them when it settles.
     */
    @Override
    public void goTo(long time, boolean animate, boolean setSelected, boolean forceScroll) {
        super.goTo(time, animate, setSelected, forceScroll);
        if (mListView != null && !animate) {
            // setSelection only moves the rows at the next layout, so reading the visible days now
            // would give the old weeks; posting runs onWeeksSettled after that layout.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    onWeeksSettled();
                }
            });
        }
    }

    @Override
    public SparseArray<List<CalendarEvent>> getEventsByDay() {
        return mEventsByDay;
    }

    /**
     * Loads the events of the visible weeks, one week more on each side, and sends the date change
     * (256) with the visible range so the calendar can check it is synced (0x10).
     */
    @Override
    public void onWeeksSettled() {
        if (mListView == null) {
            return;
        }
        final int firstDay = mListView.getUpperLeftJulianDay();
        final int lastDay = mListView.getBottomRightJulianDay();
        final Time start = new Time(Calendars.getTimeZone());
        // Example: visible days 2460000 to 2460041 load from the start of day 2459993 to the last
        // millisecond of day 2460048, because lastDay + 8 begins the day after lastDay + 7.
        final long startMillis = start.setJulianDay(firstDay - 7);
        final Time end = new Time(Calendars.getTimeZone());
        final long endMillis = end.setJulianDay(lastDay + 8) - 1;
        mEventsLoader.load(startMillis, endMillis);

        // The range that is sent holds the visible days only, without the extra weeks loaded
        // around them.
        start.setJulianDay(firstDay);
        end.setJulianDay(lastDay);
        final Time selected = new Time(Calendars.getTimeZone());
        // The selected day is reported only when it lies in the month in focus; otherwise the
        // first of that month is sent instead.
        if (mSelectedDay.year == mFocusMonth.year && mSelectedDay.month == mFocusMonth.month) {
            selected.set(mSelectedDay);
        } else {
            selected.set(mFocusMonth);
        }
        CalendarController.getInstance().sendEvent(256L, start, end, selected, -1L, 0, 0x10L);
    }

    /**
     * A tapped day is selected and opened in the day view (go to, 64, from the month view).
     */
    @Override
    public void onDayTapped(Time day) {
        super.onDayTapped(day);
        // A fresh Time is sent, so the caller's object is not shared with the event.
        final Time selected = new Time(day);
        CalendarController.getInstance().sendEvent(64L, selected, selected, selected, -1L, 0, 1L);
    }

    @Override
    public void onEventsLoaded(long startMillis, long endMillis, List<CalendarEvent> events) {
        // The loaded range is turned back into julian days in the calendar time zone, so each
        // event's days can be clipped to it.
        final Time time = new Time(Calendars.getTimeZone());
        time.set(startMillis);
        final int firstDay = Calendars.getJulianDay(time);
        time.set(endMillis);
        final int lastDay = Calendars.getJulianDay(time);
        final SparseArray<List<CalendarEvent>> eventsByDay = new SparseArray<List<CalendarEvent>>();
        for (CalendarEvent event : events) {
            // A multi-day event goes into the list of every day it covers inside the range. For
            // example, days 10 to 12 against a range of 11 to 20 fill days 11 and 12; an event
            // wholly outside the range adds nothing.
            for (int day = Math.max(firstDay, event.mStartDay); day <= Math.min(lastDay, event.mEndDay); day++) {
                List<CalendarEvent> dayEvents = eventsByDay.get(day);
                if (dayEvents == null) {
                    dayEvents = new ArrayList<CalendarEvent>();
                    eventsByDay.put(day, dayEvents);
                }
                dayEvents.add(event);
            }
        }
        mEventsByDay = eventsByDay;
        // Rebinding the visible rows makes them read the new map.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Go to (64) and events changed (128).
     */
    @Override
    public long getSupportedEventTypes() {
        return 64L | 128L;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (mListView == null) {
            return;
        }
        if (event.eventType == 64L) {
            // selectedTime is preferred; if neither time is set, the event is ignored.
            final Time time = event.selectedTime != null ? event.selectedTime : event.startTime;
            if (time != null) {
                // The call is not animated and is forced, so the grid jumps even when the month is
                // already in focus, and the load follows through the posted onWeeksSettled.
                goTo(time.toMillis(true), false, true, true);
            }
        } else if (event.eventType == 128L) {
            // Reloads the last requested range.
            mEventsLoader.reload();
        }
    }
}
