/*
 * Parsing and writing form a round trip through the public fields. parse resets the fields, fills
 * them part by part and checks FREQ last; toString reads them back in a fixed order. equals and
 * hashCode compare only the used prefix of each array. Day flags, DAYS, DAY_NAMES and Time weekDay
 * values share one index, which timeDay2Day, day2TimeDay and dayToName convert between. Callers
 * may also set fields directly before toString, as long as the counts don't exceed the array
 * lengths.
 */
package com.evvinex.caredroid.pods.calendarcommon;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A recurrence rule (RFC 5545 RRULE) as events and reminders store it, for example
 * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20201231T000000Z".
 * <p>{@link #parse(String)} reads a rule into the public fields and {@link #toString()} writes them
 * back. FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY and BYMONTHDAY get fields; any other RFC 5545
 * part is kept as written so that the rule survives a round trip.</p>
 */
public class EventRecurrence {

    /**
     * Each value equals its index in FREQ_NAMES, so parseFreq and freqToString convert by index.
     */
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /**
     * Each flag is a distinct single bit, so days can be combined into one int mask; their order
     * in DAYS matches Time weekDay.
     */
    public static final int SU = 0x00010000;
    public static final int MO = 0x00020000;
    public static final int TU = 0x00040000;
    public static final int WE = 0x00080000;
    public static final int TH = 0x00100000;
    public static final int FR = 0x00200000;
    public static final int SA = 0x00400000;

    /**
     * The seven day flags, Sunday first.
     */
    public static final int[] DAYS = {SU, MO, TU, WE, TH, FR, SA};

    /**
     * Maps each day flag to its {@link Calendar#DAY_OF_WEEK} value.
     */
    public static final Map<Integer, Integer> REC_CALENDAR_MATCH;

    /**
     * Frequency names indexed by their value (SECONDLY = 1 ... YEARLY = 7).
     */
    private static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    /**
     * Same order as DAYS: index i names DAYS[i] and is also Time weekDay i.
     */
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    static {
        Map<Integer, Integer> match = new HashMap<Integer, Integer>();
        match.put(SU, Calendar.SUNDAY);
        match.put(MO, Calendar.MONDAY);
        match.put(TU, Calendar.TUESDAY);
        match.put(WE, Calendar.WEDNESDAY);
        match.put(TH, Calendar.THURSDAY);
        match.put(FR, Calendar.FRIDAY);
        match.put(SA, Calendar.SATURDAY);
        // The map is wrapped as unmodifiable, so callers can't change the public map.
        REC_CALENDAR_MATCH = Collections.unmodifiableMap(match);
    }

    /**
     * Thrown when a rule cannot be read.
     */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String s) {
            super(s);
        }
    }

    /**
     * The first occurrence, used to describe rules that name no day themselves. Not part of the rule.
     */
    public Time startDate;

    /**
     * One of {@link #DAILY}, {@link #WEEKLY}, {@link #MONTHLY}, {@link #YEARLY} (or 1 to 3 for the
     * sub-daily frequencies); 0 when no rule was read.
     */
    public int freq;

    /**
     * The UNTIL value as written (a date or a UTC date-time), null when there is none.
     */
    public String until;

    /**
     * The COUNT value, 0 when there is none.
     */
    public int count;

    /**
     * The INTERVAL value, 0 when there is none (meaning every period).
     */
    public int interval;

    /**
     * The WKST day flag, 0 when there is none.
     */
    public int wkst;

    /**
     * BYDAY day flags; only the first {@link #bydayCount} entries are used.
     */
    public int[] byday;

    /**
     * The ordinal of each BYDAY entry ("2MO" gives 2, "-1FR" gives -1, a plain day gives 0).
     */
    public int[] bydayNum;

    /**
     * After parse this equals the number of BYDAY entries; toString, equals and hashCode read no
     * further.
     */
    public int bydayCount;

    /**
     * BYMONTHDAY values; only the first {@link #bymonthdayCount} entries are used.
     */
    public int[] bymonthday;

    public int bymonthdayCount;

    /**
     * Parts this class has no field for, kept as written ("BYMONTH=3", ...).
     */
    public List<String> otherParts = new ArrayList<String>();

    /**
     * Converts a {@link Time#weekDay} value (Sunday = 0) to its day flag.
     */
    public static int timeDay2Day(int day) {
        if (day < 0 || day > 6) {
            // Only 0 to 6 index DAYS; other values are rejected here with a clearer message than
            // an array index error.
            throw new RuntimeException("bad day of week: " + day);
        }
        return DAYS[day];
    }

    /**
     * Converts a day flag to its {@link Time#weekDay} value (Sunday = 0).
     */
    public static int day2TimeDay(int day) {
        // A linear search over seven flags; a combined mask or 0 matches none and throws.
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                return i;
            }
        }
        throw new RuntimeException("bad day of week: " + day);
    }

    /**
     * @return the FREQ name of {@link #freq}, null when no frequency is set
     */
    public String freqToString() {
        // freq 0 (unset) and out-of-range values give null, which toString takes as "write
        // nothing".
        return (freq > 0 && freq < FREQ_NAMES.length) ? FREQ_NAMES[freq] : null;
    }

    /**
     * Reads a rule into the fields, after clearing them. An empty rule leaves no recurrence
     * ({@link #freq} 0); a non-empty one must name its FREQ. A null rule throws a
     * {@link NullPointerException}.
     *
     * @throws InvalidFormatException when a part cannot be read
     */
    public void parse(String recur) {
        // Clearing first means a rule that throws midway leaves only the parts read before the bad
        // one, never values from an earlier parse.
        resetFields();
        // Uppercasing with Locale.US lets lowercase rules such as "freq=daily" be read, without
        // locale-specific case rules.
        String[] parts = recur.toUpperCase(Locale.US).split(";");
        // Blankness is checked only after splitting: "  " returns with freq 0 instead of failing
        // the FREQ check below.
        if (recur.trim().isEmpty()) {
            return;
        }

        for (String rawPart : parts) {
            String part = rawPart.trim();
            // Empty parts are skipped, so "FREQ=DAILY;;COUNT=3" and a trailing ";" are accepted.
            if (part.isEmpty()) {
                continue;
            }
            int equalIndex = part.indexOf('=');
            // Rejects "FREQ" (no '=', index -1), "=DAILY" (index 0) and "FREQ=" (nothing after the
            // '=').
            if (equalIndex <= 0 || equalIndex == part.length() - 1) {
                throw new InvalidFormatException("Missing name or value in " + part);
            }
            String name = part.substring(0, equalIndex);
            String value = part.substring(equalIndex + 1);
            // A repeated name overwrites the earlier value; a repeated BYDAY or BYMONTHDAY
            // replaces the arrays.
            if (name.equals("FREQ")) {
                freq = parseFreq(value);
            } else if (name.equals("UNTIL")) {
                until = value;
            } else if (name.equals("COUNT")) {
                count = parseInt(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
                // Negative counts are read as "no count".
                if (count < 0) {
                    count = 0;
                }
            } else if (name.equals("INTERVAL")) {
                // Zero or negative intervals become 1, so "INTERVAL=0" is written back as
                // "INTERVAL=1".
                interval = parseInt(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
                if (interval < 1) {
                    interval = 1;
                }
            } else if (name.equals("WKST")) {
                wkst = parseDay(value);
            } else if (name.equals("BYDAY")) {
                parseByDay(value);
            } else if (name.equals("BYMONTHDAY")) {
                // Java's split drops trailing empty strings, so "1,15," reads as [1, 15]; an empty
                // value in the middle, as in "1,,15", fails parseInt.
                String[] values = value.split(",");
                bymonthday = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    // The range -31 to 31 allows counting from the end of the month, where -1 is
                    // the last day; 0 passes the range and is rejected below.
                    bymonthday[i] = parseInt(values[i], -31, 31);
                    if (bymonthday[i] == 0) {
                        throw new InvalidFormatException("Bad BYMONTHDAY value " + value);
                    }
                }
                bymonthdayCount = values.length;
            } else if (name.startsWith("BY") || name.startsWith("X-") || name.equals("RSCALE") || name.equals("SKIP")) {
                otherParts.add(part);
            } else {
                throw new InvalidFormatException("Unknown part " + name);
            }
        }
        // The check runs after the loop, so FREQ may appear anywhere in the rule; "COUNT=5" alone
        // throws here.
        if (freq == 0) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
        // A rule with both UNTIL and COUNT is kept as read; the picker refuses to edit it.
    }

    private void resetFields() {
        until = null;
        freq = count = interval = wkst = 0;
        byday = bydayNum = bymonthday = null;
        bydayCount = bymonthdayCount = 0;
        // A new list instead of clear(), so a list taken earlier from otherParts keeps its
        // contents.
        otherParts = new ArrayList<String>();
    }

    private static int parseFreq(String value) {
        // Starts at 1 to skip the null slot; the sub-daily names SECONDLY to HOURLY also match and
        // give 1 to 3.
        for (int i = 1; i < FREQ_NAMES.length; i++) {
            if (FREQ_NAMES[i].equals(value)) {
                return i;
            }
        }
        throw new InvalidFormatException("Invalid FREQ value: " + value);
    }

    private static int parseInt(String value, int min, int max) {
        int result;
        try {
            // A leading '+' is cut before parsing, so "+2" reads as 2; "abc", or a number beyond
            // int, becomes an InvalidFormatException.
            result = Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer value: " + value);
        }
        // COUNT and INTERVAL pass the full int range, so for them only the parse itself can fail.
        if (result < min || result > max) {
            throw new InvalidFormatException("Integer value out of range: " + value);
        }
        return result;
    }

    private static int parseDay(String value) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(value)) {
                return DAYS[i];
            }
        }
        throw new InvalidFormatException("Invalid day: " + value);
    }

    /**
     * Reads "MO,WE" or "2MO,-1FR": an optional signed ordinal followed by a two-letter day.
     */
    private void parseByDay(String value) {
        String[] days = value.split(",");
        byday = new int[days.length];
        bydayNum = new int[days.length];
        for (int i = 0; i < days.length; i++) {
            String day = days[i];
            // Entries shorter than a day name, including the empty entry of "MO,,WE", are
            // rejected.
            if (day.length() < 2) {
                throw new InvalidFormatException("Invalid BYDAY value: " + value);
            }
            // The last two characters are the day and the rest is the ordinal: "-1FR" gives FR and
            // -1, "MO" gives an empty ordinal and 0.
            String ordinal = day.substring(0, day.length() - 2);
            byday[i] = parseDay(day.substring(day.length() - 2));
            if (ordinal.isEmpty()) {
                bydayNum[i] = 0;
            } else {
                // Ordinals range over ±53, the weeks of a year; "0MO" passes the range and is
                // rejected below.
                bydayNum[i] = parseInt(ordinal, -53, 53);
                if (bydayNum[i] == 0) {
                    throw new InvalidFormatException("Bad BYDAY ordinal: " + value);
                }
            }
        }
        bydayCount = days.length;
    }

    private static String dayToName(int day) {
        // Throws, through day2TimeDay, when the flag is not one of the seven.
        return DAY_NAMES[day2TimeDay(day)];
    }

    /**
     * Writes the rule back: FREQ first, then UNTIL, COUNT, INTERVAL, WKST, BYDAY, BYMONTHDAY and
     * the kept parts. Unset fields are left out; no recurrence ({@link #freq} 0) gives "".
     */
    @Override
    public String toString() {
        // No frequency means no rule, whatever the other fields hold.
        if (freqToString() == null) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        s.append("FREQ=").append(freqToString());
        if (until != null) {
            s.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        // An INTERVAL read by parse is at least 1 and so is always written; 0 occurs only when the
        // rule had none.
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(dayToName(wkst));
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                // bydayNum may be null when the fields were set directly; the days are then
                // written without ordinals.
                if (bydayNum != null && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(dayToName(byday[i]));
            }
        }
        if (bymonthdayCount > 0) {
            s.append(";BYMONTHDAY=");
            for (int i = 0; i < bymonthdayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append(bymonthday[i]);
            }
        }
        // Kept parts always follow the known ones, so "BYMONTH=3;FREQ=YEARLY" is written as
        // "FREQ=YEARLY;BYMONTH=3".
        for (String part : otherParts) {
            s.append(';').append(part);
        }
        return s.toString();
    }

    /**
     * Only the first count entries are compared, so null arrays with count 0, or stale entries
     * past the count, don't affect equality.
     */
    private static boolean arraysEqual(int[] a, int aCount, int[] b, int bCount) {
        if (aCount != bCount) {
            return false;
        }
        for (int i = 0; i < aCount; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loops over this object's bydayCount and indexes the other's array; equals calls it only
     * after arraysEqual has proved both BYDAY counts equal.
     */
    private boolean ordinalsEqual(EventRecurrence other) {
        for (int i = 0; i < bydayCount; i++) {
            int mine = bydayNum == null ? 0 : bydayNum[i];
            int theirs = other.bydayNum == null ? 0 : other.bydayNum[i];
            if (mine != theirs) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the used prefix, so hashCode ignores entries past the count just as arraysEqual does.
     */
    private static int[] usedPart(int[] values, int count) {
        return values == null ? new int[0] : Arrays.copyOf(values, count);
    }

    /**
     * Two recurrences are equal when they read the same rule and have the same start date.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventRecurrence)) {
            return false;
        }
        EventRecurrence other = (EventRecurrence) obj;
        // startDate is compared with Time.compare, so separate Time objects for the same moment
        // match; the && chain short-circuits in the order shown.
        return (startDate == null ? other.startDate == null
                : other.startDate != null && Time.compare(startDate, other.startDate) == 0)
                && freq == other.freq
                && (until == null ? other.until == null : until.equals(other.until))
                && count == other.count
                && interval == other.interval
                && wkst == other.wkst
                && arraysEqual(byday, bydayCount, other.byday, other.bydayCount)
                && ordinalsEqual(other)
                && arraysEqual(bymonthday, bymonthdayCount, other.bymonthday, other.bymonthdayCount)
                && otherParts.equals(other.otherParts);
    }

    @Override
    public int hashCode() {
        // startDate and the BYDAY ordinals are left out; they only make equality stricter, so
        // equal objects still hash alike.
        int result = freq;
        result = 31 * result + (until == null ? 0 : until.hashCode());
        result = 31 * result + count;
        result = 31 * result + interval;
        result = 31 * result + wkst;
        result = 31 * result + Arrays.hashCode(usedPart(byday, bydayCount));
        result = 31 * result + Arrays.hashCode(usedPart(bymonthday, bymonthdayCount));
        result = 31 * result + otherParts.hashCode();
        return result;
    }
}
