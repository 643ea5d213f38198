/*
 * Turns one loader's medications and data points into per-day dose buckets and dose counts, all in
 * the zone of the loader's date. resolve must run first: it clears every collection, files each
 * data point into one of two time-ordered maps (as directed or scheduled), and fills the day and
 * month caches. The public getters then read those two maps over half-open time ranges, so their
 * results reflect only the last resolve. Each call reads DateTime.now, which decides what is
 * missed or future; the cached counts keep the clock of the moment resolve ran.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns what an {@link AdherenceLoader} read (the medications, adherence events and data points of
 * a person around one month) into the adherence of each day: the buckets of scheduled doses, the
 * medications taken as directed, and the counts of taken, skipped and missed doses.
 *
 * Scheduled doses are the data points that are not as directed; the doses due at one time form one
 * bucket. A dose still open once its time has passed counts as missed.
 */
public class AdherenceResolver {

    /**
     * Medications of the person by id.
     */
    public final Map<String, Medication> mMedicationMap = new LinkedHashMap<>();

    /**
     * The effective medications without reminders, taken as directed.
     */
    public final List<Medication> mAsDirectedMedications = new ArrayList<>();

    /**
     * The data points of each medication, keyed by medication id.
     */
    public final Map<String, List<AdherenceDataPoint>> mAdherenceDataPointsListMap = new LinkedHashMap<>();

    /**
     * Some effective medication has reminders.
     */
    public boolean mHasScheduledMeds;

    /**
     * The person has medications, but only ones taken as directed (marked by a tap).
     */
    public boolean mHasOnlyTapToConfirmMedications;

    /**
     * The person's time zone, the one the loader's date is in.
     */
    public DateTimeZone mDateTimeZone = DateTimeZone.getDefault();

    /**
     * Scheduled-dose counts of each day in the loader's range, filled by resolve; their missed
     * numbers are fixed at resolve time and do not change as the clock moves on.
     */
    public final Map<LocalDate, DoseCounts> mCachedDayDoseCounts = new HashMap<>();

    /**
     * As needed doses taken each day.
     */
    public final Map<LocalDate, Integer> mCachedDayAsNeededTakenCounts = new HashMap<>();

    /**
     * Counts of each month, keyed by the first day of the month.
     */
    public final Map<LocalDate, DoseCounts> mCachedMonthDoseCounts = new HashMap<>();

    /**
     * Scheduled data points by their due time, in time order.
     */
    private final TreeMap<DateTime, List<AdherenceDataPoint>> mScheduled = new TreeMap<>();

    /**
     * As directed data points by their time, in time order.
     */
    private final TreeMap<DateTime, List<AdherenceDataPoint>> mAsDirected = new TreeMap<>();

    /**
     * The loader's date, whose zone becomes mDateTimeZone and whose month is the one cached;
     * before the first resolve it holds the construction time.
     */
    private DateTime mDate = DateTime.now();

    /**
     * Resolves the loaded data and caches the counts of every loaded day and of the loaded month.
     */
    public void resolve(final AdherenceLoader loader) {
        // The zone must be taken before any toZone call below, because every timestamp is parsed
        // in it.
        mDate = loader.mDate;
        mDateTimeZone = mDate.getZone();

        // Everything is cleared so a repeated resolve starts fresh. Buckets made earlier hold this
        // same mMedicationMap instance, so they see the new contents.
        mMedicationMap.clear();
        mAsDirectedMedications.clear();
        mAdherenceDataPointsListMap.clear();
        mScheduled.clear();
        mAsDirected.clear();
        mCachedDayDoseCounts.clear();
        mCachedDayAsNeededTakenCounts.clear();
        mCachedMonthDoseCounts.clear();

        boolean hasAsDirected = false;
        mHasScheduledMeds = false;
        // Every medication enters the map, ineffective ones too, so buckets can still name a
        // stopped medication; only effective ones set the flags.
        for (Medication medication : loader.mMedications) {
            mMedicationMap.put(medication.getId(), medication);
            if (!medication.isEffective()) {
                continue;
            }
            if (medication.getReminders().isEmpty()) {
                mAsDirectedMedications.add(medication);
                hasAsDirected = true;
            } else {
                mHasScheduledMeds = true;
            }
        }
        // With one effective medication without reminders and one with reminders, this is false;
        // with only reminder-less ones it is true; with none effective it is false.
        mHasOnlyTapToConfirmMedications = hasAsDirected && !mHasScheduledMeds;
        sortByName(mAsDirectedMedications);

        // A point with an empty or unparseable timestamp is dropped everywhere, from the
        // per-medication lists too.
        for (AdherenceDataPoint dataPoint : loader.mAdherenceDataPoints) {
            if (TextUtils.isEmpty(dataPoint.mTimeStamp)) {
                continue;
            }
            DateTime time = toZone(dataPoint.mTimeStamp);
            if (time == null) {
                continue;
            }
            String medicationId = dataPoint.getMedicationId();
            // A point without a medication id still counts in the time maps but is kept out of the
            // per-medication lists.
            if (medicationId != null) {
                List<AdherenceDataPoint> list = mAdherenceDataPointsListMap.get(medicationId);
                if (list == null) {
                    list = new ArrayList<>();
                    mAdherenceDataPointsListMap.put(medicationId, list);
                }
                list.add(dataPoint);
            }
            // A null mAsDirected goes to the scheduled map, since only Boolean.TRUE selects as
            // directed.
            TreeMap<DateTime, List<AdherenceDataPoint>> target =
                    Boolean.TRUE.equals(dataPoint.mAsDirected) ? mAsDirected : mScheduled;
            // Points due at the same instant share one list, which later becomes one bucket.
            List<AdherenceDataPoint> atTime = target.get(time);
            if (atTime == null) {
                atTime = new ArrayList<>();
                target.put(time, atTime);
            }
            atTime.add(dataPoint);
        }

        // Cache the counts of every loaded day, and of the month
        DateTime from = toZone(loader.mFromTimestamp);
        DateTime to = toZone(loader.mToTimestamp);
        if (from != null && to != null) {
            // The loop stops before the day of to. So a range from midnight of the 1st to midnight
            // of the 1st of the next month caches each day of the month and not the following 1st,
            // even if to falls later on that day.
            for (LocalDate day = from.toLocalDate(); day.isBefore(to.toLocalDate()); day = day.plusDays(1)) {
                mCachedDayDoseCounts.put(day, getDoseCounts(day, day, getTimeAtEndOfDay(day)));
                // The as-needed count reads the as directed map and keeps only the taken number.
                mCachedDayAsNeededTakenCounts.put(day, calculateDoses(day, day, getTimeAtEndOfDay(day), true).mDosesTaken);
            }
        }
        LocalDate date = mDate.toLocalDate();
        // Keyed by the month's first day, the same key getDoseCountsMonthOf computes.
        mCachedMonthDoseCounts.put(DateUtils.getFirstDayOfMonth(date), getDoseCountsMonthOf(date));
    }

    /**
     * The buckets of the doses scheduled on the given day, in time order.
     */
    public List<AdherenceBucket> getScheduledAdherenceAdapterItems(final LocalDate date) {
        final List<AdherenceBucket> buckets = new ArrayList<>();
        final DateTime start = date.toDateTimeAtStartOfDay(mDateTimeZone);
        // The range is half-open, [start, end), so a dose due at midnight belongs to the day that
        // starts then.
        final DateTime end = date.plusDays(1).toDateTimeAtStartOfDay(mDateTimeZone);
        final DateTime now = DateTime.now(mDateTimeZone);
        final boolean isToday = date.equals(now.toLocalDate());

        for (Map.Entry<DateTime, List<AdherenceDataPoint>> entry : mScheduled.subMap(start, end).entrySet()) {
            buckets.add(createBucket(entry.getKey(), entry.getValue(), now));
        }

        // Example with buckets at 8:00, 12:00 and 20:00: at 13:00 the 12:00 bucket is current; at
        // 7:00 nothing is due yet and 8:00 is current. On other days no bucket is marked.
        if (isToday && !buckets.isEmpty()) {
            buckets.get(buckets.size() - 1).mIsLastTimestampToday = true;
            // The current bucket is the last one already due, or the first one when none is due yet
            AdherenceBucket current = buckets.get(0);
            for (AdherenceBucket bucket : buckets) {
                if (!bucket.mIsFuture) {
                    current = bucket;
                }
            }
            current.mIsCurrent = true;
        }
        return buckets;
    }

    /**
     * The bucket of the doses scheduled at the given time, or null when none is.
     */
    public AdherenceBucket getScheduledAdherenceAdapterItem(final String timestamp) {
        // All buckets of that day are rebuilt and matched by instant through isEqual, so the same
        // moment written with another offset still matches.
        final DateTime time = toZone(timestamp);
        if (time == null) {
            return null;
        }
        for (AdherenceBucket bucket : getScheduledAdherenceAdapterItems(time.toLocalDate())) {
            DateTime bucketTime = toZone(bucket.mTimestamp);
            if (bucketTime != null && bucketTime.isEqual(time)) {
                return bucket;
            }
        }
        return null;
    }

    /**
     * Counts the scheduled doses due from the start of {@code from} to the end of {@code to}, and
     * before {@code until}.
     */
    public DoseCounts getDoseCounts(final LocalDate from, final LocalDate to, final DateTime until) {
        return calculateDoses(from, to, until, false);
    }

    /**
     * Counts the doses from the start of {@code from} to the end of {@code to}, and before
     * {@code until}: the scheduled doses, or with {@code asNeeded} the doses taken as directed.
     * Open scheduled doses already due count as missed.
     */
    public DoseCounts calculateDoses(final LocalDate from, final LocalDate to, final DateTime until, final boolean asNeeded) {
        final DoseCounts counts = new DoseCounts();
        // until can only shorten the range. A null until, or one past the end of to, leaves the
        // end at the next midnight.
        DateTime start = from.toDateTimeAtStartOfDay(mDateTimeZone);
        DateTime end = to.plusDays(1).toDateTimeAtStartOfDay(mDateTimeZone);
        if (until != null && until.isBefore(end)) {
            end = until;
        }
        // An empty or inverted range, such as an until before the start of from, returns all
        // zeros.
        if (!start.isBefore(end)) {
            return counts;
        }
        final DateTime now = DateTime.now(mDateTimeZone);
        final TreeMap<DateTime, List<AdherenceDataPoint>> source = asNeeded ? mAsDirected : mScheduled;
        for (Map.Entry<DateTime, List<AdherenceDataPoint>> entry : source.subMap(start, end).entrySet()) {
            for (AdherenceDataPoint dataPoint : entry.getValue()) {
                // Every point adds to the total, open future ones included, so taken, skipped and
                // missed can sum to less than the total.
                counts.mDosesTotal++;
                if (dataPoint.isTaken()) {
                    counts.mDosesTaken++;
                } else if (dataPoint.isSkipped()) {
                    counts.mDosesSkipped++;
                } else if (!asNeeded && entry.getKey().isBefore(now)) {
                    counts.mDosesMissed++;
                }
            }
        }
        // With a total of 0 both percentages stay 0 instead of dividing by zero. For 4 doses with
        // 3 taken and 1 missed they are 75 and 25; skipped doses get no percentage.
        if (counts.mDosesTotal > 0) {
            counts.mPercentTaken = counts.mDosesTaken * 100f / counts.mDosesTotal;
            counts.mPercentMissed = counts.mDosesMissed * 100f / counts.mDosesTotal;
        }
        return counts;
    }

    /**
     * The counts of the whole month of the given date.
     */
    public DoseCounts getDoseCountsMonthOf(final LocalDate date) {
        final LocalDate first = DateUtils.getFirstDayOfMonth(date);
        // The last day is one day before the first of the next month, so months of any length are
        // covered. The limit is that last day's following midnight, so the whole month counts.
        final LocalDate last = first.plusMonths(1).minusDays(1);
        return getDoseCounts(first, last, getTimeAtEndOfDay(last));
    }

    /**
     * The end of the resolved day (the start of the next one), in the person's time zone.
     */
    public DateTime getTimeAtEndOfDay() {
        // Uses the resolved date, not today, so it differs from the real day when the loader's
        // date is another day.
        return getTimeAtEndOfDay(mDate.toLocalDate());
    }

    private DateTime getTimeAtEndOfDay(final LocalDate date) {
        return date.plusDays(1).toDateTimeAtStartOfDay(mDateTimeZone);
    }

    /**
     * mTimestamp keeps the raw string of the first point rather than the parsed time.
     * getScheduledAdherenceAdapterItem parses it back to match.
     */
    private AdherenceBucket createBucket(final DateTime time, final List<AdherenceDataPoint> dataPoints, final DateTime now) {
        final AdherenceBucket bucket = new AdherenceBucket();
        bucket.mType = 1;
        bucket.mDateTimeZone = mDateTimeZone;
        bucket.mTimestamp = dataPoints.get(0).mTimeStamp;
        bucket.mIsFuture = time.isAfter(now);
        bucket.mMedicationMap = mMedicationMap;
        for (AdherenceDataPoint dataPoint : dataPoints) {
            String medicationId = dataPoint.getMedicationId();
            if (medicationId == null) {
                continue;
            }
            // Keyed by medication id, so a later point of the same medication at the same instant
            // replaces the earlier one here, while mMedications gets that medication again.
            bucket.mAdherenceDataPoints.put(medicationId, dataPoint);
            Medication medication = mMedicationMap.get(medicationId);
            if (medication != null) {
                bucket.mMedications.add(medication);
            }
        }
        return bucket;
    }

    /**
     * An empty string, or one the parser rejects with IllegalArgumentException, yields null, which
     * every caller treats as skip. Other exceptions pass through.
     */
    private DateTime toZone(final String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return null;
        }
        try {
            return DateUtils.getDateTimeFromTimestamp(timestamp, mDateTimeZone.toTimeZone());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Lowercasing makes the order ignore case, and a null name sorts as the empty string, ahead of
     * all named ones.
     */
    private static void sortByName(final List<Medication> medications) {
        Collections.sort(medications, (a, b) -> {
            String nameA = a.getName() == null ? "" : a.getName().toLowerCase();
            String nameB = b.getName() == null ? "" : b.getName().toLowerCase();
            return nameA.compareTo(nameB);
        });
    }

    /**
     * Counts of doses over a period, with the shares of the total in percent.
     */
    public static class DoseCounts {
        /**
         * Counts open future doses too, so it can exceed the sum of the three counts below.
         */
        public int mDosesTotal;
        public int mDosesTaken;
        public int mDosesSkipped;
        public int mDosesMissed;
        public float mPercentTaken;
        public float mPercentMissed;
    }
}
