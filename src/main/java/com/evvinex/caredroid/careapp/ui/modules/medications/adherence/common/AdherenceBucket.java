/*
 * Holds one row's data, filled in by other code, and answers questions about it. The data point
 * map keeps insertion order, so doses come out in the order they were added; the medication map
 * does not. getId and getStamp both return the timestamp, so two buckets with the same time look
 * the same to TimeBucket users. getType reads the clock on every call, so its answer changes with
 * time and is never cached.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.TimeBucket;
import com.evvinex.caredroid.careapp.model.TimeBucketType;
import com.evvinex.caredroid.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the adherence day: the doses due at one time (type 1, scheduled), or the medications
 * taken as directed (type 2).
 *
 * A scheduled bucket holds its data points keyed by medication id, and the medications they belong
 * to, in the order of the data points.
 *
 * As a {@link TimeBucket} (the dashboard's adherence cards), a scheduled bucket is identified by its
 * time and is earlier, ready or upcoming relative to now.
 */
public class AdherenceBucket implements TimeBucket {

    /**
     * 1: scheduled doses at {@link #mTimestamp}; 2: as directed medications.
     */
    public int mType;

    /**
     * The time the doses of a scheduled bucket are due, as the data points store it.
     */
    public String mTimestamp;

    public DateTimeZone mDateTimeZone;

    public List<Medication> mMedications = new ArrayList<>();

    /**
     * Medications by id.
     */
    public Map<String, Medication> mMedicationMap = new HashMap<>();

    /**
     * The data points of this bucket, keyed by medication id.
     */
    public Map<String, AdherenceDataPoint> mAdherenceDataPoints = new LinkedHashMap<>();

    /**
     * The bucket of the current time slot of today.
     */
    public boolean mIsCurrent;

    /**
     * Due later than now.
     */
    public boolean mIsFuture;

    /**
     * The last scheduled time of today.
     */
    public boolean mIsLastTimestampToday;

    /**
     * The taken doses of this bucket are folded away.
     */
    public boolean mHideTaken;

    public boolean mShowHideButtonVisible;

    /**
     * True when the bucket has doses and every one of them was taken.
     */
    public boolean isAllDosesTaken() {
        // An empty bucket is never all taken, though it has no remaining actions either.
        if (mAdherenceDataPoints.isEmpty()) {
            return false;
        }
        for (AdherenceDataPoint dataPoint : mAdherenceDataPoints.values()) {
            // Skipped doses count as not taken here but as done in hasRemainingActions: one taken
            // and one skipped dose give false here and no remaining actions.
            if (!dataPoint.isTaken()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while some dose of the bucket is neither taken nor skipped.
     */
    public boolean hasRemainingActions() {
        // An empty bucket has no remaining actions.
        for (AdherenceDataPoint dataPoint : mAdherenceDataPoints.values()) {
            if (!dataPoint.isTakenOrSkipped()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getId() {
        return mTimestamp;
    }

    @Override
    public String getStamp() {
        return mTimestamp;
    }

    /**
     * Ready from the due time until 30 minutes after it, earlier once past that, upcoming before.
     */
    @Override
    public TimeBucketType getType() {
        // The timestamp is parsed again on each call.
        final DateTime due = DateUtils.getDateTimeFromTimestamp(mTimestamp);
        final DateTime now = DateTime.now();
        if (now.isBefore(due)) {
            return TimeBucketType.UPCOMING;
        }
        // For a dose due at 8:00: at 7:59 it is upcoming, from 8:00 through 8:30 it is ready
        // (isAfter is strict), and at 8:31 it is earlier.
        return now.isAfter(due.plusMinutes(30)) ? TimeBucketType.EARLIER : TimeBucketType.READY;
    }

    @Override
    public boolean isUpcomingBucketHasRemainingAction() {
        // getType is checked first, so the data points are looped over only for upcoming buckets.
        return getType() == TimeBucketType.UPCOMING && hasRemainingActions();
    }
}
