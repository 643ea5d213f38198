/*
 * Takes a snapshot of a zone at one instant. The constructor reads the id, the long localised name
 * and the offset, all for the same now. The name is the daylight or the standard one, depending on
 * whether that instant falls in daylight time. getGmtDisplayName and toString build the picker's
 * text from these fields.
 */
package com.evvinex.caredroid.pods.timezonepicker;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone as the picker lists it: its id (for example "Europe/Paris"), its name and its
 * offset from GMT now.
 */
public class TimeZoneInfo {

    public final String mTzId;

    public final String mDisplayName;

    /**
     * Current offset from GMT in milliseconds, daylight saving included.
     */
    public final int mOffset;

    public TimeZoneInfo(TimeZone timeZone, long now) {
        mTzId = timeZone.getID();
        mDisplayName = timeZone.getDisplayName(timeZone.inDaylightTime(new java.util.Date(now)), TimeZone.LONG, Locale.getDefault());
        mOffset = timeZone.getOffset(now);
    }

    /**
     * "GMT+05:30", "GMT-08:00", "GMT+00:00".
     */
    public String getGmtDisplayName() {
        // The sign is removed first so the hours and minutes come out positive. An offset of
        // -28800000 ms gives 480 minutes, shown as "-08:00"; 19800000 gives 330, shown as
        // "+05:30".
        final int minutes = Math.abs(mOffset) / 60000;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "GMT%s%02d:%02d", mOffset < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    /**
     * The text shown and filtered in the picker.
     */
    @Override
    public String toString() {
        return getGmtDisplayName() + " " + mDisplayName + " (" + mTzId + ")";
    }
}
