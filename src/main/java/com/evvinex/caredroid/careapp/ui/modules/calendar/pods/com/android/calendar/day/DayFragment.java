/*
 * Drives an AgendaListView in fixed-days mode with mNumDays of 1 or 7, starting it on the day, or
 * the Sunday of the week, holding mInitialTime. A fling calls moveBy, which shifts mInitialTime by
 * mNumDays, reloads the list and tells the CalendarController the new date and range. Go-to and
 * events-changed events from the controller move or reload the list. Range requests from the list
 * go to a CalendarEventsLoader, and the results go back to the list. Event taps and long presses
 * on day headers become controller events.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day;

import android.os.Bundle;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaListView;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.CalendarEventsLoader;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

import java.util.List;

/**
 * Day (one day) and week (seven days from Sunday) views of the calendar: the events of each shown
 * day under its header. A horizontal fling moves to the previous or next days, tapping an event
 * opens it and a long press on a day asks to create an event on it.
 */
public class DayFragment extends BaseFragment implements CalendarController.EventHandler, AgendaListView.Callback,
        CalendarEventsLoader.Listener, AdapterView.OnItemLongClickListener {

    public static final String TAG = DayFragment.class.getSimpleName();

    public static final String WEEK_TAG = TAG + "_week";

    public static final String KEY_INITIAL_TIME = Authorities.createKeyConst(TAG, "initialTime");

    public static final String KEY_NUM_DAYS = Authorities.createKeyConst(TAG, "numDays");

    public AgendaListView mListView;

    public CalendarEventsLoader mEventsLoader;

    public GestureDetector mGestureDetector;

    public long mInitialTime;

    public int mNumDays;

    public DayFragment() {
        // The no-argument constructor, used when the fragment is recreated, gives a one-day view.
        // onCreate then restores the saved time and day count.
        this(System.currentTimeMillis(), 1);
    }

    public DayFragment(long timeMillis, int numOfDays) {
        mInitialTime = timeMillis;
        mNumDays = numOfDays;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mInitialTime = savedInstanceState.getLong(KEY_INITIAL_TIME, mInitialTime);
            mNumDays = savedInstanceState.getInt(KEY_NUM_DAYS, mNumDays);
        }
        // A count of seven uses the week loader id; any other count uses the day id.
        final int loaderId = Authorities.createLoaderId(TAG, mNumDays == 7 ? "weekEventsLoader" : "dayEventsLoader");
        mEventsLoader = new CalendarEventsLoader(this, loaderId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new AgendaListView(getActivity());
        mListView.mNumDays = mNumDays;
        mListView.mCallback = this;
        mListView.setOnItemLongClickListener(this);
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // GestureDetector may report a fling without its first event; such flings are
                // ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                final float dx = e2.getX() - e1.getX();
                final float dy = e2.getY() - e1.getY();
                // The fling must be mostly horizontal and longer than a fifth of the width. On a
                // 1000 px list, dx -300 with dy 100 passes both tests, and a leftward fling moves
                // forward by mNumDays.
                if (Math.abs(dx) > 2 * Math.abs(dy) && Math.abs(dx) > mListView.getWidth() / 5f) {
                    moveBy(dx < 0 ? mNumDays : -mNumDays);
                    return true;
                }
                return false;
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches the detector does not consume still reach the list, so its own scrolling
                // and clicks keep working.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CalendarController.getInstance().registerEventHandler(this);
        final Time time = new Time(Calendars.getTimeZone());
        time.set(mInitialTime);
        // forceScroll true makes the list load even if it already shows this day.
        goTo(time, false, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_INITIAL_TIME, mInitialTime);
        outState.putInt(KEY_NUM_DAYS, mNumDays);
    }

    @Override
    public void onDestroyView() {
        CalendarController.getInstance().deregisterEventHandler(this);
        if (mListView != null) {
            mListView.mCallback = null;
            mListView = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows the day of the given time, or for the week view the week (from Sunday) holding it.
     */
    public void goTo(Time goToTime, boolean animate, boolean forceScroll) {
        // Stored before the view check, so a goTo without a view is still applied when
        // onViewCreated runs. It keeps the chosen time, not the week start, which is what moveBy
        // shifts from.
        mInitialTime = goToTime.toMillis(true);
        if (mListView == null) {
            return;
        }
        final Time first = new Time(Calendars.getTimeZone());
        first.set(mInitialTime);
        int julianDay = Calendars.getJulianDay(first);
        if (mNumDays == 7) {
            // Time.weekDay counts from 0 on Sunday. A Wednesday on day 100 has weekDay 3, so the
            // week starts on day 97.
            julianDay -= first.weekDay;
        }
        first.setJulianDay(julianDay);
        // With forceScroll false, the list reloads only if the first day changed, so going to
        // another day of the shown week keeps the current rows.
        mListView.goTo(first, 0L, forceScroll, false);
    }

    /**
     * Moves by a number of days and tells the calendar of the new date and range.
     */
    public final void moveBy(int days) {
        final Time selected = new Time(Calendars.getTimeZone());
        selected.set(mInitialTime);
        // Adding to monthDay and then normalizing rolls over month ends; for example, 31 January
        // plus 1 gives 1 February.
        selected.monthDay += days;
        selected.normalize(true);
        goTo(selected, true, true);

        final Time start = new Time(Calendars.getTimeZone());
        // Read after goTo, so start and end are the new first and last shown days; end is the
        // start of the last day.
        start.setJulianDay(mListView.mFirstJulianDay);
        final Time end = new Time(Calendars.getTimeZone());
        end.setJulianDay(mListView.mLastJulianDay);
        // 256: date change; 0x10: the calendar checks that the range is synced.
        CalendarController.getInstance().sendEvent(256L, start, end, selected, -1L, 0, 0x10L);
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
            final Time time = event.selectedTime != null ? event.selectedTime : event.startTime;
            if (time != null) {
                // The selected time is preferred over the start; an event with neither is ignored.
                goTo(time, true, false);
            }
        } else if (event.eventType == 128L) {
            mListView.refresh();
        }
    }

    @Override
    public void onEventsRangeAsked(long startMillis, long endMillis) {
        mEventsLoader.load(startMillis, endMillis);
    }

    @Override
    public void onEventsLoaded(long startMillis, long endMillis, List<CalendarEvent> events) {
        // Results arriving after the view is destroyed are dropped.
        if (mListView != null) {
            mListView.setEvents(startMillis, endMillis, events);
        }
    }

    @Override
    public void onEventClicked(CalendarEvent event) {
        // 4: view the event.
        CalendarController.getInstance().sendEventRelatedEventWithExtra(4L, event.getLocalId(), event.getStartMillis(),
                event.getEndMillis(), 0, 0, Calendars.calculateEventFlags(event), -1L);
    }

    /**
     * A long press on a day header asks to create an event on that day, at the current hour.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object row = mListView.mAdapter.getItem(position);
        // Header rows are the Integer julian days; event rows are not handled here.
        if (row instanceof Integer) {
            final Time now = new Time(Calendars.getTimeZone());
            now.setToNow();
            final Time selected = new Time(Calendars.getTimeZone());
            // setJulianDay leaves the time at the start of the day. The current hour and minute
            // are then put on it, e.g. 14:20 on the pressed day.
            selected.setJulianDay((Integer) row);
            selected.hour = now.hour;
            selected.minute = now.minute;
            // The same time goes in as start, end and selected time, with no event id.
            selected.normalize(true);
            // 2: quick create.
            CalendarController.getInstance().sendEvent(2L, selected, selected, selected, -1L, 0, 0L);
            return true;
        }
        return false;
    }
}
