/*
 * Keeps one shared list of handlers. Each event built by the sendEvent overloads goes to every
 * handler whose supported-type mask shares a bit with the event's type. Handlers register while
 * their views exist and deregister when the views go, and registering a handler already in the
 * list does nothing. Dispatch runs on the caller's thread over a copy of the list, so handlers may
 * register or deregister from their own code without disturbing the loop.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub of the calendar screens: views and the calendar fragment register as handlers and exchange
 * events through it (go to a day, view, create, edit or delete an event, refresh, date change).
 * <p>Event types: 1 create, 2 quick create, 4 and 8 view, 16 edit, 32 delete, 64 go to,
 * 128 events changed, 256 date change. A handler receives the events whose type bit is in its
 * {@link EventHandler#getSupportedEventTypes()}.</p>
 */
public class CalendarController {

    public interface EventHandler {
        long getSupportedEventTypes();

        void handleEvent(EventInfo event);
    }

    /**
     * One event sent through the controller.
     */
    public static class EventInfo {
        public long eventType;
        public int viewType;
        public long id;
        public Time selectedTime;
        public Time startTime;
        public Time endTime;
        public int x;
        public int y;
        /**
         * Extra bits of the event (0x10 range aware, 0x20 recurring, 0x40 recurring exception).
         */
        public long mFlags;

        @Override
        public String toString() {
            return "EventInfo{eventType=" + eventType + ", id=" + id + ", viewType=" + viewType + ", mFlags=" + mFlags
                    + ", selectedTime=" + (selectedTime == null ? null : selectedTime.format3339(false))
                    + ", startTime=" + (startTime == null ? null : startTime.format3339(false))
                    + ", endTime=" + (endTime == null ? null : endTime.format3339(false)) + '}';
        }
    }

    /**
     * Created lazily by getInstance; the synchronized method stops two first callers from creating
     * two controllers.
     */
    public static CalendarController sInstance;

    /**
     * Guarded by its own lock in registerEventHandler, deregisterEventHandler and the copy taken
     * in sendEvent.
     */
    public final List<EventHandler> mEventHandlers = new ArrayList<EventHandler>();

    public static synchronized CalendarController getInstance() {
        if (sInstance == null) {
            sInstance = new CalendarController();
        }
        return sInstance;
    }

    public void registerEventHandler(EventHandler handler) {
        synchronized (mEventHandlers) {
            // Duplicates are detected with equals, so a handler registered twice still gets each
            // event once.
            if (!mEventHandlers.contains(handler)) {
                mEventHandlers.add(handler);
            }
        }
    }

    public void deregisterEventHandler(EventHandler handler) {
        synchronized (mEventHandlers) {
            mEventHandlers.remove(handler);
        }
    }

    public void sendEvent(long eventType, Time start, Time end, long id, int viewType) {
        // The start doubles as the selected time, and the extra flags are 0.
        sendEvent(eventType, start, end, start, id, viewType, 0L);
    }

    public void sendEvent(long eventType, Time start, Time end, Time selected, long id, int viewType, long extraLong) {
        final EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.startTime = start;
        info.endTime = end;
        info.selectedTime = selected;
        info.id = id;
        info.viewType = viewType;
        info.mFlags = extraLong;
        sendEvent(info);
    }

    /**
     * Sends an event about one calendar event, its times given in millis in the calendar zone.
     * A negative selectedMillis selects the start.
     */
    public void sendEventRelatedEventWithExtra(long eventType, long eventId, long startMillis, long endMillis, int x, int y, long extraLong, long selectedMillis) {
        final EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.id = eventId;
        info.startTime = new Time();
        info.startTime.set(startMillis);
        info.endTime = new Time();
        info.endTime.set(endMillis);
        info.selectedTime = new Time();
        // A selectedMillis of 0 is kept as given; only negative values fall back to the start.
        info.selectedTime.set(selectedMillis >= 0 ? selectedMillis : startMillis);
        info.x = x;
        info.y = y;
        info.mFlags = extraLong;
        sendEvent(info);
    }

    /**
     * Hands the event to every handler that supports its type. Handlers may register or
     * deregister while it runs.
     */
    public void sendEvent(EventInfo event) {
        final List<EventHandler> handlers;
        synchronized (mEventHandlers) {
            // The copy is taken under the lock and the handlers run outside it. A handler
            // deregistered during dispatch still receives this event.
            handlers = new ArrayList<EventHandler>(mEventHandlers);
        }
        for (EventHandler handler : handlers) {
            // Matching needs only one shared bit. A handler supporting 64 | 128 (192) gets type
            // 64, since 192 & 64 is 64, but not type 4.
            if ((handler.getSupportedEventTypes() & event.eventType) != 0) {
                handler.handleEvent(event);
            }
        }
    }
}
