/*
 * Hosts an AgendaListView, starts it on mInitialTime, and answers its range requests through a
 * CalendarEventsLoader whose results go back into the list. While the view exists, the fragment is
 * registered with the CalendarController: go-to events move the list and events-changed events
 * reload it. The first shown day is kept in mInitialTime across view destruction and saved state,
 * so the agenda reopens on the day it last showed. Event taps become viewer actions sent to
 * mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda;

import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.CalendarEventsLoader;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

import java.util.List;

/**
 * Agenda view of the calendar: the events of the coming days, day by day, from the selected day.
 * Tapping an event opens it.
 */
public class AgendaFragment extends BaseFragment implements CalendarController.EventHandler, AgendaListView.Callback, CalendarEventsLoader.Listener {

    public static final String TAG = AgendaFragment.class.getSimpleName();

    public static final int EVENTS_LOADER_ID = Authorities.createLoaderId(TAG, "eventsLoader");

    public static final String KEY_INITIAL_TIME = Authorities.createKeyConst(TAG, "initialTime");

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public AgendaListView mAgendaListView;

    public CalendarEventsLoader mEventsLoader;

    public long mInitialTime;

    public AgendaFragment() {
        // The no-argument constructor is the one used when the fragment is recreated. onCreate
        // then replaces its current time with the saved one.
        this(System.currentTimeMillis());
    }

    public AgendaFragment(long timeMillis) {
        mInitialTime = timeMillis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mInitialTime = savedInstanceState.getLong(KEY_INITIAL_TIME, mInitialTime);
        }
        // Created in onCreate rather than with the view, so it is ready before onViewCreated asks
        // for the first range.
        mEventsLoader = new CalendarEventsLoader(this, EVENTS_LOADER_ID, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAgendaListView = new AgendaListView(getActivity());
        mAgendaListView.mCallback = this;
        return mAgendaListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the deregistration in onDestroyView, so the controller reaches this fragment
        // only while it has a view.
        CalendarController.getInstance().registerEventHandler(this);
        final Time time = new Time(Calendars.getTimeZone());
        time.set(mInitialTime);
        // forced and refresh are both true, so the first days load even when the list already has
        // rows.
        mAgendaListView.goTo(time, 0L, true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A first julian day of 0 means the list never loaded; the time from the constructor or
        // saved state is then kept.
        if (mAgendaListView != null && mAgendaListView.mFirstJulianDay != 0) {
            mInitialTime = AgendaListView.startOfDay(mAgendaListView.mFirstJulianDay);
        }
        outState.putLong(KEY_INITIAL_TIME, mInitialTime);
    }

    @Override
    public void onDestroyView() {
        CalendarController.getInstance().deregisterEventHandler(this);
        if (mAgendaListView != null) {
            // Kept so that a view built again later starts on the same first day.
            mInitialTime = AgendaListView.startOfDay(mAgendaListView.mFirstJulianDay);
            mAgendaListView.mCallback = null;
            mAgendaListView = null;
        }
        super.onDestroyView();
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
        // A dispatch that copied the handler list before onDestroyView can still deliver an event
        // after the view is gone.
        if (mAgendaListView == null) {
            return;
        }
        if (event.eventType == 64L) {
            final Time time = event.selectedTime != null ? event.selectedTime : event.startTime;
            if (time != null) {
                // The event id is passed on, so the list scrolls to that event once its day is
                // loaded.
                mAgendaListView.goTo(time, event.id, true, false);
            }
        } else if (event.eventType == 128L) {
            mAgendaListView.refresh();
        }
    }

    @Override
    public void onEventsRangeAsked(long startMillis, long endMillis) {
        mEventsLoader.load(startMillis, endMillis);
    }

    @Override
    public void onEventsLoaded(long startMillis, long endMillis, List<CalendarEvent> events) {
        // A load can finish after the view is destroyed; its result is then dropped.
        if (mAgendaListView != null) {
            mAgendaListView.setEvents(startMillis, endMillis, events);
        }
    }

    @Override
    public void onEventClicked(CalendarEvent event) {
        mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("calendar").withId(event.getLocalId()).build());
    }
}
