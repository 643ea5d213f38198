/*
 * Holds a reminder's schedule (time of day, optional RRULE, start date, time zone) together with
 * trigger and snooze state, and converts to and from JSON with Gson. calculateTriggerTime parses
 * the rule and hands a DAILY or WEEKLY resolver to calculateTriggerOccurrence. That method counts
 * whole periods since the start, lists the instances in today's period, and either picks the first
 * future one or jumps ahead to the next due period. An alarm with no rule fires on its start date
 * at the reminder time. Wall-clock arithmetic is done in mTimeZone, and compareTo orders alarms by
 * their freshly computed next trigger.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Comparable model used to store relevant information allowing the calculation of an alarm next occurrence
 */
@SuppressLint("DefaultLocale")
public class Alarm implements Comparable {

    public static final String TAG = Alarm.class.getSimpleName();
    /**
     * Id given to alarms built by create.
     */
    public static long INVALID_ID = 0;

    /**
     * Each SerializedName sets the JSON key used by serialize and deserialize. Renaming a key
     * stops JSON written under the old key from being read into that field.
     */
    @SerializedName("id")
    public long mId; // ID
    @SerializedName("hour")
    public int mHour;
    @SerializedName("minutes")
    public int mMinutes;
    @SerializedName("entity_id")
    public String mEntityId;
    @SerializedName("rrule")
    public String mRrule;
    @SerializedName("starts_at")
    public String mStartsAt;
    @SerializedName("ends_at")
    public String mEndsAt;
    /**
     * Zone ID passed to DateTimeZone.forID in every time calculation; Joda throws
     * IllegalArgumentException for an ID it does not know.
     */
    @SerializedName("timezone")
    public String mTimeZone;
    @SerializedName("extra")
    public String mExtra;

    @SerializedName("last_trigger_time")
    public long mLastTriggerTime;
    @SerializedName("is_snoozed")
    public boolean mIsSnoozed;
    @SerializedName("snoozed_trigger_time")
    public long mSnoozedTriggerTime;
    @SerializedName("trigger_time")
    public long mTriggerTime;
    @SerializedName("requestCode")
    public int mRequestCode;
    @SerializedName("alarm_hash")
    public int mAlarmHash;

    public boolean mEnableLog;

    public Alarm(long id, int hour, int minutes, String entityId, String rrule, String startsAt, String timeZone, String extra) {
        mId = id;
        mHour = hour;
        mMinutes = minutes;
        mEntityId = entityId;
        mRrule = rrule;
        mStartsAt = startsAt;
        mTimeZone = timeZone;
        mExtra = extra;
    }

    /**
     * Reads hour and minutes from the reminder's "HH:mm" string, so "07:30" gives mHour 7 and
     * mMinutes 30; rule, start date and extra are copied from the reminder.
     */
    public static Alarm create(Reminder reminder, String timeZone) {
        String reminderAt = reminder.getRemindAt();
        DateTime dateTime = null;
        try {
            DateTimeFormatter inputFormat = DateTimeFormat.forPattern("HH:mm");
            inputFormat.withZoneUTC();

            dateTime = inputFormat.parseDateTime(reminderAt);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to parse time for alarm", e);
        }
        return new Alarm(
                INVALID_ID,
                dateTime.getHourOfDay(), dateTime.getMinuteOfHour(),
                reminder.getId(), reminder.getRRule(), reminder.getStartsAt(),
                timeZone, reminder.getExtra()
        );
    }

    /**
     * Inverse of serialize, using the same Gson instance and the SerializedName keys.
     */
    public static Alarm deserialize(String alarmSnapshot) {
        return Alarm.class.cast(GsonFactory.getInternalTypeFactory().fromJson(alarmSnapshot, Alarm.class));
    }

    /**
     * The next alarm occurrence depends on the alarm type//recurrence
     *
     * @param eventRecurrence Parsed recurrence data
     * @param today           Today date time to compute distance from alarm start date used as offset
     * @param resolver        Computes the occurrences, periods and distances for the recurrence frequency
     * @return the next alarm time in milliseconds
     */
    public final long calculateTriggerOccurrence(final EventRecurrence eventRecurrence,
                                                 final DateTime today,
                                                 final OccurrenceResolver resolver) {

        String frequency = eventRecurrence.freqToString();
        DateTime startsAt = getStartsAtTime(today);
        String.format(
                "Alarm start: %s | Remind: %02d:%02d | Today: %s",
                startsAt, mHour, mMinutes, today
        );

        // A rule without INTERVAL is treated as every single period; this also keeps the modulo
        // below from dividing by zero.
        int interval = eventRecurrence.interval;
        if (interval == 0) {
            interval = 1;
        }
        int timeSinceStartsAt = resolver.obtainTimeSinceStartsAt(eventRecurrence, startsAt, today);
        // Offset 0 means the current period is due. For example, a daily rule with interval 3 that
        // started 5 days ago gives 5 % 3 = 2, so today is not due.
        int offset = timeSinceStartsAt % interval;
        String.format(
                "Frequency: %s | Time since starts at: %d | Interval: %d | Offset = %d",
                frequency, timeSinceStartsAt, interval, offset
        );
        // The resolver returns the reminder-time instances inside today's period: one for daily,
        // one per weekday for weekly.
        List<DateTime> occurrence = resolver.obtainOccurrenceInstances(eventRecurrence, today);

        // A start in the future gives a negative count. The instances are moved forward by that
        // many periods so they land in the start period, and that period is treated as due.
        if (timeSinceStartsAt < 0) {
            List<DateTime> newOccurrence = new ArrayList<DateTime>();
            Period period = resolver.obtainPeriod(Math.abs(timeSinceStartsAt));
            for (DateTime instance : occurrence) {
                newOccurrence.add(instance.plus(period));
            }
            occurrence = newOccurrence;
            offset = 0;
        }
        // Taken after any shift, so the fallback below counts forward from the period actually
        // examined.
        DateTime firstInstanceOfNextPeriod = occurrence.get(0);

        long triggerTime = -1;
        // Takes the first instance after both the start and now, and only when the period is due;
        // this relies on the instances being in time order.
        for (DateTime instance : occurrence) {
            if (instance.isAfter(startsAt) && instance.isAfter(today) && offset == 0) {
                triggerTime = instance.getMillis();
                break;
            }
        }
        // Nothing usable this period, so skip ahead. With interval 3 and offset 2 the jump is 1
        // period; with offset 0, all of this period's instances have passed and the jump is a full
        // interval of 3.
        if (triggerTime == -1) {
            int newOffset = offset != 0 ? interval - offset : interval;
            String.format("Trigger time isn't due this period. New period=%d", newOffset);
            triggerTime = firstInstanceOfNextPeriod.plus(resolver.obtainPeriod(newOffset)).getMillis();
        }
        // The result is read back in the alarm's zone. If its hour is, say, 8 while mHour is 7,
        // one hour is subtracted so the alarm fires at the configured local hour.
        DateTimeZone alarmTimeZone = DateTimeZone.forID(mTimeZone);
        DateTime newTime = new DateTime(triggerTime).withZone(alarmTimeZone);
        int hourOfDay = newTime.hourOfDay().get();
        // Keep the alarm's hour when the zone shifted it, unless that hour falls into a DST gap
        if (hourOfDay != mHour && !alarmTimeZone.isLocalDateTimeGap(newTime.toLocalDateTime().withHourOfDay(mHour))) {
            triggerTime = newTime.plusHours(mHour - hourOfDay).getMillis();
        }

        return triggerTime;
    }

    /**
     * Find the date time the alarm is going to occur next
     * @return DateTime of the next trigger
     */
    public DateTime calculateTriggerTime() {
        // Uses the current instant, so repeated calls can return different results.
        DateTime today = DateTime.now();
        return calculateTriggerTime(today);
    }

    /**
     * Find the date time the alarm is going to occur near today but not necessarily today
     * @param today - the time offset to be used when computing the next occurrence
     * @return DateTime of the next trigger
     */
    public DateTime calculateTriggerTime(DateTime today) {
        // -1 marks "no result", which is reported below; the unsupported-frequency branch uses 0
        // instead.
        long triggerTime = -1;
        String frequency = "NO_RECURRENCE";
        // Converting first makes day and week boundaries follow the alarm's zone rather than the
        // device zone.
        final DateTime todayInTimeZone = today.withZone(DateTimeZone.forID(mTimeZone));

        if (isRecurrent()) {
            EventRecurrence eventRecurrence = new EventRecurrence();
            try {
                // Any parse failure is rethrown as IllegalArgumentException carrying the rule
                // text.
                eventRecurrence.parse(mRrule);
            } catch (Exception e) {
                throw new IllegalArgumentException("Failed to parse rrule " + mRrule);
            }
            frequency = eventRecurrence.freqToString();
            switch (eventRecurrence.freq) {
                case EventRecurrence.DAILY:
                    // Daily: time since start is counted in whole days, the only instance is today
                    // at the reminder time, and periods are whole days.
                    triggerTime = calculateTriggerOccurrence(eventRecurrence, todayInTimeZone, new OccurrenceResolver() {
                        @Override
                        public int obtainTimeSinceStartsAt(final EventRecurrence eventRecurrence,
                                                           final DateTime startsAt,
                                                           final DateTime today) {
                            return Days.daysBetween(startsAt, today).getDays();
                        }

                        @Override
                        public List<DateTime> obtainOccurrenceInstances(final EventRecurrence eventRecurrence, final DateTime today) {
                            List<DateTime> instance = new ArrayList<DateTime>();
                            DateTime alarmDateTime = getRemindAt(today);
                            instance.add(alarmDateTime);
                            return instance;
                        }

                        @Override
                        public Period obtainPeriod(int dayInterval) {
                            return Period.days(dayInterval);
                        }
                    });

                    break;
                case EventRecurrence.WEEKLY:
                    triggerTime = calculateTriggerOccurrence(eventRecurrence, todayInTimeZone, new OccurrenceResolver() {
                        @Override
                        public int obtainTimeSinceStartsAt(final EventRecurrence eventRecurrence, final DateTime startsAt, final DateTime today) {
                            // Both dates are mapped to their week-start date, so weeks are counted
                            // by calendar week rather than in 7-day spans from the start.
                            final LocalDate startDate = DateUtils.getFirstDateOfWeek(startsAt.toLocalDate());
                            final LocalDate todayDate = DateUtils.getFirstDateOfWeek(today.toLocalDate());
                            return Weeks.weeksBetween(startDate, todayDate).getWeeks();
                        }

                        @Override
                        public List<DateTime> obtainOccurrenceInstances(final EventRecurrence eventRecurrence, final DateTime today) {
                            List<DateTime> instance = new ArrayList<DateTime>();
                            DateTime alarmDateTime = getRemindAt(today);
                            Calendar calendar = DateUtils.getCalendarFromDateTime(alarmDateTime);
                            // One instance per BYDAY entry, all in the same week as today at the
                            // reminder time; they are sorted in time order.
                            for (int day = 0; day < eventRecurrence.bydayCount; day++) {
                                final int byDay = eventRecurrence.byday[day];
                                // REC_CALENDAR_MATCH turns the rule's weekday value into the
                                // Calendar day constant used here.
                                calendar.set(Calendar.DAY_OF_WEEK, EventRecurrence.REC_CALENDAR_MATCH.get(byDay));
                                instance.add(new DateTime(calendar.getTimeInMillis()));
                            }
                            // Without BYDAY the rule repeats on the weekday of its start.
                            if (eventRecurrence.bydayCount == 0) {
                                calendar.set(Calendar.DAY_OF_WEEK, DateUtils.getCalendarFromDateTime(getStartsAtTime(today)).get(Calendar.DAY_OF_WEEK));
                                instance.add(new DateTime(calendar.getTimeInMillis()));
                            }
                            // Needed because the loop in calculateTriggerOccurrence stops at the
                            // first match.
                            Collections.sort(instance);
                            return instance;
                        }

                        @Override
                        public Period obtainPeriod(int weekInterval) {
                            return Period.weeks(weekInterval);
                        }
                    });
                    break;
                // Frequencies other than DAILY and WEEKLY give trigger time 0 and a bug report
                // instead of an exception.
                default:
                    triggerTime = 0;
                    CareDroidBugReport.report(new IllegalStateException("Specified recurrence is not supported yet : " + mRrule));
                    break;
            }
        } else {
            // The start date (or today when no start is set) at mHour:mMinutes, taken as
            // wall-clock time in the alarm's zone. The result is not moved past now, so it can lie
            // in the past.
            DateTimeZone alarmTimeZone = DateTimeZone.forID(mTimeZone);
            triggerTime = new LocalDateTime(getStartsAtTime(todayInTimeZone).withTimeAtStartOfDay())
                    .withHourOfDay(mHour).withMinuteOfHour(mMinutes).withSecondOfMinute(0).withMillisOfSecond(0)
                    .toDateTime(DateTimeZone.UTC).withZoneRetainFields(alarmTimeZone).getMillis();
        }

        if (triggerTime == -1) {
            CareDroidBugReport.report(new IllegalStateException("Invalid trigger time (-1) alarm=" + toString()));
        }

        String format = "%s trigger time=%d\nAlarm timezone: %s\nLocal : %s\nAt timezone: %s";
        String.format(
                format, frequency, triggerTime, mTimeZone,
                DateUtils.getDateStampFromMillisInUtc(triggerTime).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())),
                new DateTime(triggerTime).withZone(DateTimeZone.UTC).withZone(DateTimeZone.forID(mTimeZone))
        );
        return new DateTime(triggerTime);
    }

    /**
     * Recomputes both trigger times against the current time on every call, so the order depends
     * on when it runs; an argument that is not an Alarm throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        Alarm otherAlarm = ((Alarm) another);
        return this.calculateTriggerTime().compareTo(otherAlarm.calculateTriggerTime());
    }

    /**
     * Long.hashCode folds the id to an int as id ^ (id >>> 32), so small ids such as 5 map to
     * themselves.
     */
    public int getNotificationId() {
        return Long.valueOf(mId).hashCode();
    }

    public boolean isRecurrent() {
        return !TextUtils.isEmpty(mRrule);
    }

    public String serialize() {
        return GsonFactory.getInternalTypeFactory().toJson(this, Alarm.class);
    }


    /**
     * Keeps the date fields of the given day, sets the time to mHour:mMinutes:00.000, and
     * reinterprets those fields in mTimeZone. With mHour 7 and mMinutes 30 this gives 07:30 local
     * time in the alarm's zone on that date.
     */
    public DateTime getRemindAt(final DateTime day) {
        DateTimeZone alarmTimeZone = DateTimeZone.forID(mTimeZone);
        return new LocalDateTime(day)
                .withHourOfDay(mHour).withMinuteOfHour(mMinutes)
                .withSecondOfMinute(0).withMillisOfSecond(0)
                .toDateTime(DateTimeZone.UTC)
                .withZoneRetainFields(alarmTimeZone);
    }

    /**
     * With no start set, the given day's midnight in the alarm's zone is used. Otherwise only the
     * date part of the ISO string is kept, and the time is set to midnight in that zone.
     */
    public DateTime getStartsAtTime(final DateTime startDate) {
        if (TextUtils.isEmpty(mStartsAt)) {
            return new DateTime(startDate).withZone(DateTimeZone.forID(mTimeZone)).withTimeAtStartOfDay();
        }
        return ISODateTimeFormat.dateTimeParser().parseLocalDate(mStartsAt)
                .toDateTimeAtStartOfDay(DateTimeZone.forID(mTimeZone));
    }

    /**
     * Turning snooze off clears the stored snoozed trigger time; turning it on leaves that time as
     * it is.
     */
    public void setSnoozed(boolean isSnoozed) {
        mIsSnoozed = isSnoozed;
        if (!isSnoozed) {
            mSnoozedTriggerTime = 0;
        }
    }

    /**
     * mExtra and mEnableLog are not included in the output.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Alarm{");
        sb.append("mId=").append(mId);
        sb.append(", mHour=").append(mHour);
        sb.append(", mMinutes=").append(mMinutes);
        sb.append(", mEntityId='").append(mEntityId).append('\'');
        sb.append(", mRrule='").append(mRrule).append('\'');
        sb.append(", mStartsAt='").append(mStartsAt).append('\'');
        sb.append(", mEndsAt='").append(mEndsAt).append('\'');
        sb.append(", mLastTriggerTime=").append(mLastTriggerTime);
        sb.append(", mSnoozedTriggerTime=").append(mSnoozedTriggerTime);
        sb.append(", mTimeZone='").append(mTimeZone).append('\'');
        sb.append(", mIsSnoozed=").append(mIsSnoozed);
        sb.append(", mTriggerTime=").append(mTriggerTime);
        sb.append(", mRequestCode=").append(mRequestCode);
        sb.append(", mAlarmHash=").append(mAlarmHash);
        sb.append('}');
        return sb.toString();
    }


    /**
     * Equality compares only mId. A non-Alarm argument throws ClassCastException.
     */
    @Override
    public boolean equals(Object o) {
        return !(o == null) && mId == ((Alarm) o).mId;

    }

    /**
     * Frequency-specific steps used by calculateTriggerOccurrence: counting periods since the
     * start, listing the instances in today's period in time order, and building a Period of n
     * units.
     */
    public interface OccurrenceResolver {

        List<DateTime> obtainOccurrenceInstances(EventRecurrence eventRecurrence, DateTime today);

        Period obtainPeriod(int periodInterval);

        int obtainTimeSinceStartsAt(EventRecurrence eventRecurrence, DateTime startsAt, DateTime today);
    }

}
