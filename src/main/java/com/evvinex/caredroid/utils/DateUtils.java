/*
 * Formats, parses and does calendar arithmetic on dates and times with Joda-Time, keeping shared
 * formatters as static fields, most fixed to the US locale. A static initializer fills the list of
 * accepted input patterns and builds one formatter per pattern. parseDateSafely tries those
 * formatters in list order, and convertDateToServerDate relies on it to turn user input into the
 * yyyy-MM-dd server form. Timestamp helpers shift instants to UTC and print ISO-8601 without
 * millis, while most day, week and month helpers keep the zone of the DateTime they receive. The
 * relative-time helper reads the current clock and Android string resources.
 */
package com.evvinex.caredroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evvinex.caredroid.ktx.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.Hours;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class DateUtils
{
    /**
     * Joda pattern for the server's date-only form; it prints converted user dates and parses
     * server dates strictly.
     */
    public static final  DateTimeFormatter        SERVER_DATE_DATETIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");
    /**
     * java.text counterpart of the server date pattern; the static block sets its time zone when
     * the class loads.
     */
    public static final  SimpleDateFormat         SERVER_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Patterns parseDateSafely accepts, in the order they are tried; filled once in the static
     * block.
     */
    public static final List<String>              sParseDatePatterns             = new ArrayList<>();
    /**
     * One formatter per entry of sParseDatePatterns at the same index; parseDateSafely iterates
     * this list, not the pattern strings.
     */
    public static final List<DateTimeFormatter>   sParseDatePatternFormatters    = new ArrayList<>();
    /**
     * Exactly four year digits with zero-padded two-digit month and day, so the fifth of March
     * prints as ...-03-05; the fixed US locale keeps output independent of the device locale.
     */
    public static final DateTimeFormatter  Y_M_D_FORMAT                        = new DateTimeFormatterBuilder()
            .appendYear(4, 4)
            .appendLiteral('-')
            .appendMonthOfYear(2)
            .appendLiteral('-')
            .appendDayOfMonth(2)
            .toFormatter().withLocale(Locale.US);

    /**
     * 12-hour clock with an unpadded hour and AM/PM text, e.g. 14:05 prints as 2:05 PM.
     */
    public static final DateTimeFormatter  H_M_FORMAT      = new DateTimeFormatterBuilder()
            .appendClockhourOfHalfday(1)
            .appendLiteral(':')
            .appendMinuteOfHour(2)
            .appendLiteral(' ')
            .appendHalfdayOfDayText()
            .toFormatter()
            .withLocale(Locale.US);
    /**
     * Hour-only variant of H_M_FORMAT, e.g. 14:05 prints as 2 PM.
     */
    public static final DateTimeFormatter  H_FORMAT        = new DateTimeFormatterBuilder()
            .appendClockhourOfHalfday(1)
            .appendLiteral(' ')
            .appendHalfdayOfDayText()
            .toFormatter()
            .withLocale(Locale.US);

    /**
     * Short weekday, short month, unpadded day, then a four-digit year, e.g. a Tuesday the fifth
     * of March prints as Tue, Mar 5, followed by the year.
     */
    public static final DateTimeFormatter FULL_DATE_FORMAT = new DateTimeFormatterBuilder()
            .appendDayOfWeekShortText()
            .appendLiteral(", ")
            .appendMonthOfYearShortText()
            .appendLiteral(' ')
            .appendDayOfMonth(1)
            .appendLiteral(", ")
            .appendYear(4, 4)
            .toFormatter()
            .withLocale(Locale.US);

    /**
     * These two formatters set no locale, unlike their neighbours, so month names and AM/PM text
     * follow the default locale at print time.
     */
    public static final DateTimeFormatter MONTH_DAY_WITH_TIME_HH_MM_A = DateTimeFormat.forPattern("MMM dd, h:mma");
    public static final DateTimeFormatter FULL_DATE_FORMAT_WITH_TIME_HH_MM_A = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm a");
    public static final DateTimeFormatter MMM_d_FORMAT        = DateTimeFormat.forPattern("MMM d").withLocale(Locale.US);
    public static final DateTimeFormatter MMMM_d_FORMAT       = DateTimeFormat.forPattern("MMMM d").withLocale(Locale.US);
    public static final DateTimeFormatter MMMM_yyyy_FORMAT    = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.US);
    public static final DateTimeFormatter MMM_d_yyyy_FORMAT   = DateTimeFormat.forPattern("MMM d, yyyy").withLocale(Locale.US);
    public static final DateTimeFormatter MMMM_d_yyyy_FORMAT  = DateTimeFormat.forPattern("MMMM d, yyyy").withLocale(Locale.US);
    /**
     * Full month name only, e.g. March.
     */
    public static final DateTimeFormatter LONG_MONTH_FORMAT   = new DateTimeFormatterBuilder()
            .appendMonthOfYearText()
            .toFormatter()
            .withLocale(Locale.US);
    public static final DateTimeFormatter LONG_MONTH_YEAR_FORMAT = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.US);

    /**
     * Two-digit year: printing keeps only the last two digits of the year.
     */
    public static final DateTimeFormatter MM_DD_YY = DateTimeFormat.forPattern("MM/dd/yy").withLocale(Locale.US);
    public static final DateTimeFormatter MM_DD_YYYY = DateTimeFormat.forPattern("MM/dd/yyyy").withLocale(Locale.US);

    /**
     * 24-hour pattern used by parseTime; parsing fills only the hour and minute.
     */
    public static final DateTimeFormatter HH_mm = DateTimeFormat.forPattern("HH:mm").withLocale(Locale.US);

    /**
     * Runs once at class load, so the parse list is complete before any method can use it.
     */
    static
    {
        // Pins the shared SimpleDateFormat to the zone that is the default at load time;
        // TimeZone.getDefault returns a copy, so later changes to the default zone do not reach
        // this formatter.
        SERVER_DATE_SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getDefault());

        // Order matters: month-first patterns come before day-first ones, so an ambiguous
        // 04/05/yyyy reads as April 5. dd/MM/yyyy only matches when the month-first reading fails,
        // e.g. 25/04/yyyy, where 25 is no valid month.
        sParseDatePatterns.add("yyyy-MM-dd");
        sParseDatePatterns.add("MM/dd/yyyy");
        sParseDatePatterns.add("MM-dd-yyyy");
        sParseDatePatterns.add("dd/MM/yyyy");
        sParseDatePatterns.add("dd-MM-yyyy");

        // build the formatters for the different date formats
        for (String datePattern : sParseDatePatterns)
        {
            sParseDatePatternFormatters.add(DateTimeFormat.forPattern(datePattern));
        }
    }

    /**
     * Formats the date using the current default {@link java.util.Locale}. Ex:
     * <p/>
     * en-US -> Jan 18, 2012
     *
     * @param dateTime The DateTime object to format
     * @return A human readable String according to the Locale
     */
    public static String formatDateByCulture(DateTime dateTime)
    {
        // mediumDate is a style formatter resolved with the default locale and prints in the
        // DateTime's own zone.
        DateTimeFormatter format = DateTimeFormat.mediumDate();
        return format.print(dateTime);
    }

    public static String formatHM(LocalTime localTime)
    {
        return localTime.toString(H_M_FORMAT);
    }

    public static String formatMD(LocalDate localDate)
    {
        return localDate.toString(MMM_d_FORMAT);
    }

    public static String formatMDY(LocalDate localDate)
    {
        return localDate.toString(MMM_d_yyyy_FORMAT);
    }

    public static String formatMMDDYY(LocalDate localDate)
    {
        return localDate.toString(MM_DD_YY);
    }

    public static String formatMMMMdyyyy(LocalDate localDate)
    {
        return localDate.toString(MMMM_d_yyyy_FORMAT);
    }

    public static String formatYMD(LocalDate localDate)
    {
        return localDate.toString(Y_M_D_FORMAT);
    }

    public static String get12Hr(LocalTime time)
    {
        // Builds a new formatter on each call; no locale is fixed, so the AM/PM text follows the
        // default locale, unlike H_M_FORMAT.
        DateTimeFormatter format = DateTimeFormat.forPattern("h:mm a");
        return format.print(time);
    }

    public static String get12or24Hr(Context context, DateTime dateTime)
    {
        // Uses the DateTime's own zone, so the printed clock time matches the fields the value
        // already holds.
        TimeZone tz = dateTime.getZone().toTimeZone();
        return get12or24Hr(context, dateTime, tz);
    }

    public static String get12or24Hr(Context context, DateTime dateTime, TimeZone tz)
    {
        DateTimeFormatter timeFormat;

        // Chooses the pattern from the 12/24-hour preference Android reports for this context, not
        // from the locale.
        if (DateFormat.is24HourFormat(context))
        {
            // withZone converts the instant into tz before printing, so a DateTime held in UTC
            // prints as tz wall-clock time.
            timeFormat = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forTimeZone(tz));
        }
        else
        {
            timeFormat = DateTimeFormat.forPattern("h:mm a").withZone(DateTimeZone.forTimeZone(tz));
        }

        return timeFormat.print(dateTime);
    }

    public static String get24Hr(LocalTime time)
    {
        DateTimeFormatter format = DateTimeFormat.forPattern("HH:mm");
        return format.print(time);
    }

    public static Calendar getCalendarFromDateTime(DateTime dateTime)
    {
        // Calendar in the DateTime's zone, so fields such as the hour read the same as on the
        // DateTime; the instant is carried over as epoch millis.
        Calendar calendar = Calendar.getInstance(dateTime.getZone().toTimeZone());
        calendar.setTimeInMillis(dateTime.getMillis());
        return calendar;
    }

    /**
     * Converts the date provided by the user to the Server date that the app uses for its requests
     */
    public static String convertDateToServerDate(String dateString)
    {
        // Stays null for null or empty input and for text that no accepted pattern parses, so
        // callers must handle null; e.g. 03/15/yyyy becomes yyyy-03-15.
        String serverDate = null;

        if (!TextUtils.isEmpty(dateString))
        {
            LocalDate parsedDateTime = parseDateSafely(dateString);
            if (parsedDateTime != null)
            {
                serverDate = SERVER_DATE_DATETIME_FORMATTER.print(parsedDateTime);
            }
        }
        return serverDate;
    }

    /**
     * @param millis Non-timezone specific GMT time
     * @return The same instant as a {@link DateTime} in UTC
     */
    public static DateTime getDateStampFromMillisInUtc(long millis)
    {
        // new DateTime(millis) uses the default zone for the same instant; withZone only changes
        // how fields are read, so the millis are unchanged.
        DateTime dt = new DateTime(millis);
        return dt.withZone(DateTimeZone.UTC);
    }

    public static DateTime getDateTimeAtEndOfDay(DateTime dateTime)
    {
        // Moves to the next day, snaps to its start and steps back one minute, so a time of 14:37
        // yields 23:59:00.000 of the same day in its zone, one millisecond-of-day value short of
        // what withTimeAtEndOfDay gives minus a minute.
        return dateTime.withFieldAdded(DurationFieldType.days(), 1).withTimeAtStartOfDay()
                .withFieldAdded(DurationFieldType.minutes(), -1);
    }

    public static DateTime getDateTimeFromTimestamp(String timestamp)
    {
        return getDateTimeFromTimestamp(timestamp, TimeZone.getDefault());
    }

    public static DateTime getDateTimeFromTimestamp(String timestamp, TimeZone timezone)
    {
        // dateTimeParser accepts ISO dates with or without a time or offset; text without an
        // offset is read in the default zone, and the result then shifts to the given zone,
        // keeping the instant. Text it cannot parse throws IllegalArgumentException.
        DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser();

        return parser.parseDateTime(timestamp).withZone(DateTimeZone.forTimeZone(timezone));
    }

    public static String getDateStamp(LocalDate date)
    {
        // Compact form with no separators, e.g. the fifth of March prints as the year digits
        // followed by 0305.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");
        return date.toString(formatter);
    }

    public static String getTimeNowUTCStr()
    {
        // Gives the same result as getTimestampNow: the current instant as a UTC ISO timestamp.
        long current = System.currentTimeMillis();

        return getTimestampFromMillis(current);
    }

    public static String getTimestampNow()
    {
        return getTimestampFromMillis(System.currentTimeMillis());
    }

    public static String getTimestampAtStartOfDay(DateTime nowWithLocal)
    {
        // Unlike the other timestamp helpers, this keeps the input's zone, so the string carries
        // that zone's offset instead of Z.
        DateTimeFormatter isoDateTimeNoMillis = ISODateTimeFormat.dateTimeNoMillis();
        DateTime dateTime = nowWithLocal.withTimeAtStartOfDay();
        return dateTime.toString(isoDateTimeNoMillis);
    }

    public static String getTimestampFrom24h(String time24h, TimeZone tz)
    {
        // The parsed value has only hour and minute, set on Joda's default epoch date in tz;
        // withDate then moves it to today's date in tz, keeping the wall-clock time, before
        // converting to UTC. E.g. 09:30 in a zone five hours behind UTC gives today's date with
        // T14:30:00Z. Malformed input throws.
        DateTimeFormatter format24h = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forTimeZone(tz));
        DateTime dateTime24h = format24h.parseDateTime(time24h);
        DateTime now = DateTime.now(DateTimeZone.forTimeZone(tz));
        return dateTime24h.withDate(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth()).withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String getTimestampFromMillis(long current)
    {
        // Prints in UTC, so the offset shows as Z and millis are dropped.
        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeNoMillis();
        return new DateTime(current).withZone(DateTimeZone.UTC).toString(formatter);
    }

    public static DateTime getFirstDayOfMonth(DateTime date)
    {
        // Keeps the time of day and the zone; only the day field changes.
        DateTime day = date.withDayOfMonth(1);
        return day;
    }

    public static LocalDate getFirstDayOfMonth(LocalDate date)
    {
        // Goes through the start of that day in the default zone and back to a LocalDate.
        return getFirstDayOfMonth(date.toDateTimeAtStartOfDay()).toLocalDate();
    }

    public static DateTime getLastDayOfMonth(DateTime datetime)
    {
        // Adds a month, snaps to day 1 of that next month, then steps back one day, e.g. any day
        // in February goes to March 1 and back to the 28th or 29th. Time of day is kept.
        DateTime month = datetime.withFieldAdded(DurationFieldType.months(), 1);
        DateTime firstDayOfMonth = getFirstDayOfMonth(month);
        DateTime lastDayOfMonth = firstDayOfMonth.withFieldAdded(DurationFieldType.days(), -1);
        return lastDayOfMonth;
    }

    /**
     * Computes the first day of week for a given date.
     *
     * @param date the date
     * @return the first day of the week containing the date
     */
    public static LocalDate getFirstDateOfWeek(LocalDate date)
    {
        // Converts through the start of the day in the default zone, so the DateTime overload
        // works on midnight.
        LocalDate firstDayOfWeek = getFirstDateOfWeek(date.toDateTimeAtStartOfDay()).toLocalDate();
        return firstDayOfWeek;
    }

    /**
     * Computes the first day of week for a given date.
     *
     * @param dateTime the date
     * @return the first day of the week containing the date
     */
    public static DateTime getFirstDateOfWeek(DateTime dateTime)
    {
        TimeZone timezone = dateTime.getZone().toTimeZone();

        return getFirstDateOfWeek(dateTime.getMillis(), timezone);
    }

    /**
     * Computes the first day of week for a given time provided in the general timezone
     */
    public static DateTime getFirstDateOfWeek(long timeInMillis, TimeZone timezone)
    {
        // Calendar.getInstance takes its first day of the week from the default locale. Setting
        // DAY_OF_WEEK moves within the current week and keeps the time of day, e.g. a Wednesday
        // with Sunday-first weeks goes back three days to Sunday.
        Calendar cal = Calendar.getInstance(timezone);
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return new DateTime(cal.getTimeInMillis(), DateTimeZone.forTimeZone(timezone));
    }

    public static final int getNumDaysBetween(DateTime DSTDate, DateTime currentDate)
    {
        // Both ends snap to the start of day, so calendar days are counted rather than 24-hour
        // spans: 23:00 to 01:00 the next day counts as 1. The result is negative when currentDate
        // falls before DSTDate.
        Days days = Days.daysBetween(DSTDate.withTimeAtStartOfDay(), currentDate.withTimeAtStartOfDay());
        return days.getDays();
    }

    /**
     * @param dateTime1 first datetime to compare
     * @param dateTime2 second datetime to compare
     * @return the number of days between the 2 {@link DateTime}s, both normalized to their start of day
     */
    public static int getNumberOfDaysBetween(DateTime dateTime1, DateTime dateTime2)
    {
        // The result is positive when dateTime2 falls on a later calendar day; isPastDay and
        // isFutureDay depend on this sign.
        Days numDays = Days.daysBetween(dateTime1.withTimeAtStartOfDay(), dateTime2.withTimeAtStartOfDay());
        return numDays.getDays();
    }

    public static String getRoundedTimestampFromMillis(long millis, int rounding)
    {
        DateTime roundedDateTime = new DateTime(millis);

        int minutes = roundedDateTime.getMinuteOfHour();
        // Integer division floors to a multiple of rounding, e.g. minute 47 with rounding 15 gives
        // 45; a rounding of 0 throws ArithmeticException.
        int roundedMinutes = minutes / rounding * rounding;
        // roundFloorCopy on minuteOfDay drops seconds and millis in the default zone; only then is
        // the value shifted to UTC for printing.
        DateTime floor = roundedDateTime.withMinuteOfHour(roundedMinutes).minuteOfDay().roundFloorCopy().withZone
                (DateTimeZone.UTC);

        return floor.toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String getTimeAgo(Resources res, long previousDateTimeMillis, boolean isTodayAllowed, int instantLimit)
    {
        String timeAgoStr = null;

        // Instants use UTC, so the day, hour and minute counts below are whole elapsed 24-hour,
        // 60-minute and 1-minute spans up to now, not calendar days.
        long currentTimeMillis = System.currentTimeMillis();
        Instant current = new Instant(currentTimeMillis);
        Instant previousDateTime = new Instant(previousDateTimeMillis);

        Days days = Days.daysBetween(previousDateTime, current);
        Hours hours = Hours.hoursBetween(previousDateTime, current);
        Minutes minutes = Minutes.minutesBetween(previousDateTime, current);

        int dayCount = days.getDays();
        int hourCount = hours.getHours();
        int minuteCount = minutes.getMinutes();

        // A span of 24 hours or more is checked first: exactly one day gives the yesterday string,
        // and more days give the count followed by the plural resource, e.g. 3 then the days text.
        if (dayCount > 0)
        {
            if (dayCount == 1)
            {
                timeAgoStr = res.getString(R.string.duration_yesterday);
            }
            else
            {
                timeAgoStr = dayCount + res.getQuantityString(R.plurals.duration_days, dayCount);
            }
        }
        else if (isTodayAllowed)
        {
            if (minuteCount <= instantLimit)
            {
                timeAgoStr = res.getString(R.string.duration_instant);
            }
            else
            {
                timeAgoStr = res.getString(R.string.duration_today);
            }
        }
        else
        {
            // Otherwise hours take precedence over minutes, e.g. 90 minutes elapsed gives 1 with
            // the hours plural. A future time gives negative counts and, like a span under one
            // minute, ends in the instant string.
            if (hourCount > 0)
            {
                if (hourCount == 1)
                {
                    timeAgoStr = hourCount + res.getQuantityString(R.plurals.duration_hours, hourCount);
                }
                else
                {
                    timeAgoStr = hourCount + res.getQuantityString(R.plurals.duration_hours, hourCount);
                }
            }
            else if (minuteCount > 0)
            {
                if (minuteCount == 1)
                {
                    timeAgoStr = minuteCount + res.getQuantityString(R.plurals.duration_minutes, minuteCount);
                }
                else
                {
                    timeAgoStr = minuteCount + res.getQuantityString(R.plurals.duration_minutes, minuteCount);
                }
            }
            else
            {
                timeAgoStr = res.getString(R.string.duration_instant);
            }
        }
        return timeAgoStr;
    }

    /**
     * Returns the ordinal suffix (st, nd, rd or th) for a day of the month
     */
    public static String getDayNumberSuffix(int day)
    {
        // The teens are checked first because 11, 12 and 13 end in 1 to 3 but take th; e.g. 22
        // gives nd, 12 gives th.
        if (day >= 11 && day <= 13)
        {
            return "th";
        }
        switch (day % 10)
        {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static boolean isToday(DateTime dateTime)
    {
        // Compares calendar days in the argument's own zone, so any time earlier or later today
        // gives 0.
        Days daysBetween = Days.daysBetween(DateTime.now(dateTime.getZone()).withTimeAtStartOfDay(),
                dateTime.withTimeAtStartOfDay());
        return daysBetween.getDays() == 0;
    }

    public static boolean isPastDay(DateTime dateTime)
    {
        // Negative when the argument's day comes before today in its zone; the helper snaps to
        // start of day again, which changes nothing here.
        int numberOfDaysBetween = getNumberOfDaysBetween(DateTime.now(dateTime.getZone()).withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay());
        return numberOfDaysBetween < 0;
    }

    public static boolean isFutureDay(DateTime dateTime)
    {
        int numberOfDaysBetween = getNumberOfDaysBetween(DateTime.now(dateTime.getZone()).withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay());
        // Requiring at least 1 leaves today out, so today counts as neither a past nor a future
        // day.
        return numberOfDaysBetween >= 1;
    }

    public static boolean isThisYear(DateTime dateTime)
    {
        // Reads the current year in the argument's zone, so the comparison near New Year follows
        // that zone.
        DateTime now = DateTime.now(dateTime.getZone());
        return now.getYear() == dateTime.getYear();
    }

    public static LocalDate parseServerDateToLocalDate(String dateTimeServerString)
    {
        // Strict server pattern; unlike parseDateSafely, malformed input throws instead of
        // returning null.
        return SERVER_DATE_DATETIME_FORMATTER.parseLocalDate(dateTimeServerString);
    }

    public static LocalDate parseDateSafely(String dateString)
    {
        LocalDate dateTime = null;
        // The first formatter that parses wins and the loop stops; each failure is swallowed, so
        // the result is null when no pattern matches.
        for (DateTimeFormatter dateTimeFormatter : sParseDatePatternFormatters)
        {
            try
            {
                dateTime = dateTimeFormatter.parseLocalDate(dateString);
                break;
            }
            catch (Exception e)
            {
            }
        }
        return dateTime;
    }

    public static DateTime parseTime(String time)
    {
        // The parsed hour and minute are placed on today's date in the default zone; text not in
        // HH:mm throws.
        return HH_mm.parseDateTime(time).withDate(LocalDate.now());
    }

    public static DateTime withTimeAtEndOfDay(DateTime thisDate)
    {
        // Sets millis-of-day to its maximum, giving 23:59:59.999 of the same day in the DateTime's
        // zone, later than the 23:59:00.000 from getDateTimeAtEndOfDay.
        return thisDate.millisOfDay().withMaximumValue();
    }

    /**
     * @return the start of today in the default timezone, as a UTC ISO timestamp without millis
     */
    public static String getServerDateTimeAtStartOfDay()
    {
        return getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID());
    }

    public static String getServerDateTimeAtStartOfDay(String timezoneId)
    {
        // new DateTime(zone) is the current instant in that zone; its local midnight is then shown
        // in UTC, e.g. a zone at UTC-05:00 gives today's date with T05:00:00Z. An unknown zone ID
        // makes forID throw.
        return new DateTime(DateTimeZone.forID(timezoneId)).withTimeAtStartOfDay().withZone(DateTimeZone
                .UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String getServerDateTimeAtStartOfDay(DateTime dateTime)
    {
        // Same conversion for a supplied DateTime, using midnight in its own zone.
        return dateTime.withTimeAtStartOfDay().withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }
}
