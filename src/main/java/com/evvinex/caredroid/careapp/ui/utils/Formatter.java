/*
 * Converts between stored strings and display strings. The boolean helpers map "true" and "false"
 * to localized words and back, and return null for anything else. The comparators order reminders
 * by their "HH:mm" times. CZFormatter is a singleton that holds shared date formats:
 * createInstance must run before getInstance. Its methods parse stored UTC timestamps and format
 * them in the device time zone.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.walmart.caredroid.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Formatter {

    /**
     * Joda-Time formatters are immutable, so this one constant can be shared by every comparison.
     */
    public static final DateTimeFormatter TIME_24H_FORMAT = DateTimeFormat.forPattern("HH:mm");

    public static String boolValueToString(Context context, String value) {
        // The match is exact and case-sensitive, so "True" returns null.
        if (Boolean.TRUE.toString().equals(value)) {
            return context.getResources().getString(R.string.boolean_true);

        } else if (Boolean.FALSE.toString().equals(value)) {
            return context.getResources().getString(R.string.boolean_false);
        }

        return null;
    }

    public static String stringToBoolStringValue(Context context, String value) {
        if (context.getResources().getString(R.string.boolean_true).equals(value)) {
            return Boolean.TRUE.toString();

        } else if (context.getResources().getString(R.string.boolean_false).equals(value)) {
            return Boolean.FALSE.toString();
        }
        return null;
    }

    public static class TimeComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhso, Object rhso) {
            // Both arguments must be map entries keyed by Reminder; anything else throws
            // ClassCastException.
            Map.Entry<Reminder, Object> lhs = (Map.Entry<Reminder, Object>) lhso;
            Map.Entry<Reminder, Object> rhs = (Map.Entry<Reminder, Object>) rhso;
            return compareRemindAt(lhs.getKey().getRemindAt(), rhs.getKey().getRemindAt());
        }
    }

    public static class TimeComparatorString implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareRemindAt((String) lhs, (String) rhs);
        }
    }

    public static int compareRemindAt(String lhs, String rhs) {
        // Stays -1 when either time fails to parse, whatever the argument order. "08:15" against
        // "14:00" parses and gives a negative result.
        int result = -1;
        try {
            DateTime event1 = TIME_24H_FORMAT.parseDateTime(lhs);
            DateTime event2 = TIME_24H_FORMAT.parseDateTime(rhs);
            result = event1.compareTo(event2);
        } catch (Exception e) {
            // Do nothing
        }
        return result;
    }

    /**
     * Shared date and time formatter
     */
    public static final class CZFormatter {
        public static CZFormatter sInstance;
        public static Object sLock = new Object();

        /**
         * These formats are shared by all callers, and each method resets their time zone before
         * it uses them.
         */
        public final DateFormat mOutputMedDateFormat;
        public final DateFormat mOutputTimeFormat;
        public final SimpleDateFormat mInputDateTimeFormat;
        public final SimpleDateFormat mInputSimpleTimeFormat;


        public CZFormatter(Context context) {
            mOutputTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
            mOutputMedDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            android.text.format.DateFormat.getDateFormat(context);
            new SimpleDateFormat("yyyy-MM-dd");
            mInputDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            mInputSimpleTimeFormat = new SimpleDateFormat("HH:mm");
        }

        /**
         * Keeps the application context, so the instance does not hold on to an Activity. Later
         * calls keep the first instance.
         */
        public synchronized static void createInstance(Context context) {
            if (sInstance == null) {
                sInstance = new CZFormatter(context.getApplicationContext());
            }
        }

        /**
         * Throws if createInstance has not run yet.
         */
        public static CZFormatter getInstance() {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                }
            }
            throw new IllegalStateException("CZFormatter instance was not properly instantiated");
        }


        public String formatMedDate(String dateString) {
            TimeZone tz = TimeZone.getDefault();
            String formatedTime = null;
            Date rutcDate;
            // The stored timestamp is read as UTC and then shown in the device's default time
            // zone. A null or unparseable input gives null.
            if (null != (rutcDate = parse(mInputDateTimeFormat, true, dateString))) {
                mOutputMedDateFormat.setTimeZone(tz);
                formatedTime = mOutputMedDateFormat.format(rutcDate);
            }
            return formatedTime;
        }

        public String formatDateTime(String dateString) {
            String formattedDateTime = null;
            Date rutcDate = parse(mInputDateTimeFormat, true, dateString);
            if (rutcDate != null) {
                mOutputMedDateFormat.setTimeZone(TimeZone.getDefault());
                // Joins the medium date and the time with ", ". Both parts come from the same
                // parsed instant.
                formattedDateTime = mOutputMedDateFormat.format(rutcDate) + ", " + mOutputTimeFormat.format(rutcDate);
            }
            return formattedDateTime;
        }

        public String formatTime(String dateString) {
            TimeZone tz = TimeZone.getDefault();
            Date rutcDate = parse(mInputDateTimeFormat, true, dateString);
            String formatedTime = null;
            if (rutcDate != null) {
                mOutputTimeFormat.setTimeZone(tz);
                formatedTime = mOutputTimeFormat.format(rutcDate);
            }
            return formatedTime;
        }

        public String formatTimeFrom24H(String sTime) {
            String formatedTime = null;
            try {
                TimeZone tz = TimeZone.getDefault();
                // The "HH:mm" input is parsed in the default time zone and formatted in the same
                // zone, so the clock time is kept and only the layout changes, such as to a
                // 12-hour form. A failure is printed and returns null.
                mInputSimpleTimeFormat.setTimeZone(tz);
                Date rutcDate = mInputSimpleTimeFormat.parse(sTime);
                if (rutcDate != null) {
                    mOutputTimeFormat.setTimeZone(TimeZone.getDefault());
                    formatedTime = mOutputTimeFormat.format(rutcDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formatedTime;
        }

        /**
         * Parse a date and time String, in a specific date format.
         * The date is in UTC timezone
         * or device local timezone.
         *
         * @param dateFormat       A given {@link DateFormat}
         * @param isAsUtc          if true it'll set the timezone to "UTC" otherwise it'll set it to "Android default TimeZone"
         * @param dateString {@link String} to be parsed
         * @return A {@link Date} object corresponding to the provided dateString, or null
         */
        public Date parse(final DateFormat dateFormat, boolean isAsUtc, final String dateString) {
            // A null string returns null without a report. A string that fails to parse is
            // reported with the pattern it was checked against.
            if (dateString != null) {
                if (isAsUtc) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                } else {
                    dateFormat.setTimeZone(TimeZone.getDefault());
                }
                try {
                    return dateFormat.parse(dateString);
                } catch (Exception e) {
                    final String pattern;
                    if (dateFormat instanceof SimpleDateFormat) {
                        pattern = ((SimpleDateFormat) dateFormat).toPattern();
                    } else {
                        pattern = "unknown";
                    }
                    CareDroidBugReport.report(dateString + " not recognized for pattern " + pattern, e);
                }
            }
            return null;
        }
    }
}
