/*
 * Date helpers over android.text.format.Time and DateUtils. The flag constants are the bits that
 * calculateEventFlags sets, and date ranges are always rendered in the zone that getTimeZone
 * returns.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.model.CalendarEvent;

import java.util.Formatter;
import java.util.Locale;

/**
 * Date helpers shared by the calendar views, the event screens and the calendar sync.
 */
public class Calendars {

    /**
     * Flag of a recurring event (set when the event has a recurrence rule).
     */
    public static final long FLAG_RECURRENT = 0x20L;

    /**
     * Flag of an instance that was changed apart from its series.
     */
    public static final long FLAG_RECURRENT_EXCEPTION = 0x40L;

    /**
     * @return the julian day of the given time, in the time's own zone
     */
    public static int getJulianDay(Time time) {
        // toMillis(true) ignores the daylight flag, and gmtoff is the offset in seconds, so the
        // day is counted in the time's own zone.
        return Time.getJulianDay(time.toMillis(true), time.gmtoff);
    }

    /**
     * @return the index of the lowest zero bit of the mask, or 64 when every bit is set
     */
    public static int findFirstZeroBit(long mask) {
        // Example: mask 7 returns 3, mask 0 returns 0, and -1 falls through to 64.
        for (int i = 0; i < 64; i++) {
            if ((mask & (1L << i)) == 0) {
                return i;
            }
        }
        return 64;
    }

    /**
     * The calendar shows its events in the time zone of the device.
     */
    public static String getTimeZone() {
        return Time.getCurrentTimezone();
    }

    /**
     * Flags describing the recurrence of an event, as the delete dialogs expect them.
     */
    public static long calculateEventFlags(CalendarEvent event) {
        long flags = 0L;
        // A rule and a parent series id each count as recurring, so a customized instance of a
        // series gets 0x20 | 0x40 = 0x60.
        if (!TextUtils.isEmpty(event.getRRule()) || !TextUtils.isEmpty(event.getRecurringEventId())) {
            flags |= FLAG_RECURRENT;
        }
        if (event.isCustomizedRecurringEvent()) {
            flags |= FLAG_RECURRENT_EXCEPTION;
        }
        return flags;
    }

    /**
     * Formats a date range with {@link DateUtils} in the calendar time zone.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
        // A new formatter is made on each call because DateUtils appends to the formatter it is
        // given, so a shared one would keep earlier text.
        final Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, getTimeZone()).toString();
    }
}
