/*
 * Each handler takes a bucket action, changes the data point's status on the caller's object at
 * once, records its id in the marked or unmarked set and hands the points to
 * performStoreDatapoints. That method copies the list and stores the points in a background
 * operation. The id sets grow for the life of the interaction. getItemEditedProperties later turns
 * them into analytics rows, finding medication names through a resolver, and trackItemEdited and
 * trackFeatureUsed send those rows.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceAnalyticsProperties;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What the person does on one adherence day: marking scheduled doses taken or untaken, skipping
 * them, taking all doses of a time, marking medications taken as directed.
 *
 * Each change is stored in the background through the syncable DAO, so that it syncs, under one of
 * the operation ids below; the day page listens for the ContentOperationEvent of that id. The ids
 * of the edited data points are kept for analytics.
 */
public class AdherenceInteraction {

    /**
     * Prefix of the operation ids built in the constructor.
     */
    public static final String TAG = AdherenceInteraction.class.getCanonicalName();

    public final DateTime mDate;

    public final long mTakeAllOperationId;
    public final long mAdherenceUpdaterId;
    public final long mAdherenceCreaterId;
    public final long mAdherenceDeleterId;

    /**
     * The time of the as directed data point being created.
     */
    public String mAsDirectedTimestamp;

    /**
     * As directed data points created and not yet synced.
     */
    public int mNewAsDirectedMarked;

    /**
     * Ids of scheduled doses whose last change in this interaction was a check; mark keeps each id
     * in at most one of this set and the next. The order follows each id's last move into the set.
     */
    public final Set<String> mScheduledDatapointsMarked = new LinkedHashSet<>();
    public final Set<String> mScheduledDatapointsUnmarked = new LinkedHashSet<>();
    /**
     * As directed counterparts of the two sets above, reported with the as directed flag set.
     */
    public final Set<String> mSyncedAsDirectedMarked = new LinkedHashSet<>();
    public final Set<String> mSyncedAsDirectedUnmarked = new LinkedHashSet<>();

    public AdherenceInteraction(final DateTime date) {
        mDate = date;
        // One set of ids per interaction, so that the day pages do not react to each other's tasks
        final String instance = UUID.randomUUID().toString();
        mTakeAllOperationId = Authorities.createLoaderId(TAG, "takeAll" + instance);
        mAdherenceUpdaterId = Authorities.createLoaderId(TAG, "updater" + instance);
        mAdherenceCreaterId = Authorities.createLoaderId(TAG, "creater" + instance);
        mAdherenceDeleterId = Authorities.createLoaderId(TAG, "deleter" + instance);
    }

    /**
     * A scheduled dose was checked (taken) or unchecked.
     */
    public void scheduledChanged(final AdherenceBucketAction.ScheduleChangedBucketAction action, final Object args) {
        final AdherenceDataPoint dataPoint = action.getDataPoint();
        // Unchecking sets the status string "unknown", not SKIPPED; skipping has its own handler.
        dataPoint.mStatus = action.getMarked() ? AdherenceDataPoint.Status.TAKEN : "unknown";
        // A data point with no id is still stored but not recorded for analytics.
        mark(dataPoint.getId(), action.getMarked(), mScheduledDatapointsMarked, mScheduledDatapointsUnmarked);
        final List<AdherenceDataPoint> toStore = new ArrayList<>();
        toStore.add(dataPoint);
        performStoreDatapoints(mAdherenceUpdaterId, toStore, args);
    }

    /**
     * A scheduled dose was skipped.
     */
    public void skip(final AdherenceBucketAction.SkipBucketAction action, final Object args) {
        final AdherenceDataPoint dataPoint = action.getDataPoint();
        dataPoint.mStatus = AdherenceDataPoint.Status.SKIPPED;
        // A skip counts as unmarked; the report tells it apart from untaken by the data point's
        // skipped status when the report is built.
        mark(dataPoint.getId(), false, mScheduledDatapointsMarked, mScheduledDatapointsUnmarked);
        final List<AdherenceDataPoint> toStore = new ArrayList<>();
        toStore.add(dataPoint);
        performStoreDatapoints(mAdherenceUpdaterId, toStore, args);
    }

    /**
     * Every dose of the bucket not taken yet is marked taken.
     */
    public void scheduledTakeAll(final AdherenceBucketAction.ScheduleTakeAllBucketAction action, final Object args) {
        final List<AdherenceDataPoint> toStore = new ArrayList<>();
        for (AdherenceDataPoint dataPoint : action.getBucket().mAdherenceDataPoints.values()) {
            // Skipped doses are not taken, so take all turns them to taken as well: a bucket with
            // one taken, one skipped and one pending dose stores two points, both taken.
            if (!dataPoint.isTaken()) {
                dataPoint.setTaken();
                mark(dataPoint.getId(), true, mScheduledDatapointsMarked, mScheduledDatapointsUnmarked);
                toStore.add(dataPoint);
            }
        }
        // Called even when nothing was collected, so the take-all operation still runs with an
        // empty list.
        performStoreDatapoints(mTakeAllOperationId, toStore, args);
    }

    /**
     * Stores the data points in the background; a ContentOperationEvent with the given id is posted
     * once done.
     */
    public void performStoreDatapoints(final long operationId, final List<AdherenceDataPoint> dataPoints, final Object args) {
        // Copied so later changes to the caller's list do not reach the background task; the data
        // point objects themselves are shared.
        final List<AdherenceDataPoint> toStore = new ArrayList<>(dataPoints);
        Content.get().edit().perform(operationId, () -> {
            BaseDao<AdherenceDataPoint> dao = Content.get().getSyncableDao(AdherenceDataPoint.class, true);
            for (AdherenceDataPoint dataPoint : toStore) {
                dao.createOrUpdate(dataPoint);
            }
        }, args);
    }

    /**
     * The edits made so far, one entry per edited data point, plus one per new as directed dose.
     *
     * @param date the day of the edits; null for the day of this interaction
     */
    public List<AdherenceAnalyticsProperties> getItemEditedProperties(final AdherenceResolver resolver, final LocalDate date) {
        // A null date means the day of this interaction.
        final LocalDate day = date != null ? date : mDate.toLocalDate();
        final Map<String, AdherenceDataPoint> dataPoints = new HashMap<>();
        if (resolver != null) {
            // An id to data point lookup over all the resolver's lists, where a later list wins
            // for the same id. Without a resolver every name is null and every unmarked dose reads
            // Untaken.
            for (List<AdherenceDataPoint> list : resolver.mAdherenceDataPointsListMap.values()) {
                for (AdherenceDataPoint dataPoint : list) {
                    if (dataPoint.getId() != null) {
                        dataPoints.put(dataPoint.getId(), dataPoint);
                    }
                }
            }
        }

        // Rows come in this order: scheduled taken, scheduled untaken or skipped, as directed
        // taken, as directed untaken, then new as directed doses. One checked dose, one skipped
        // dose and two new as directed doses give four rows: Taken, Skipped, Taken and Taken, the
        // last two without names.
        final List<AdherenceAnalyticsProperties> properties = new ArrayList<>();
        for (String id : mScheduledDatapointsMarked) {
            properties.add(new AdherenceAnalyticsProperties(day, "Taken", medicationName(dataPoints.get(id)), false));
        }
        for (String id : mScheduledDatapointsUnmarked) {
            AdherenceDataPoint dataPoint = dataPoints.get(id);
            // Skipped or untaken is decided by the resolver's copy of the point when the report is
            // built, not by the status set during the edit.
            String action = dataPoint != null && dataPoint.isSkipped() ? "Skipped" : "Untaken";
            properties.add(new AdherenceAnalyticsProperties(day, action, medicationName(dataPoint), false));
        }
        for (String id : mSyncedAsDirectedMarked) {
            properties.add(new AdherenceAnalyticsProperties(day, "Taken", medicationName(dataPoints.get(id)), true));
        }
        for (String id : mSyncedAsDirectedUnmarked) {
            properties.add(new AdherenceAnalyticsProperties(day, "Untaken", medicationName(dataPoints.get(id)), true));
        }
        for (int i = 0; i < mNewAsDirectedMarked; i++) {
            properties.add(new AdherenceAnalyticsProperties(day, "Taken", null, true));
        }
        return properties;
    }

    /**
     * Reports one edit.
     */
    public static void trackItemEdited(final AdherenceAnalyticsProperties properties, final String source) {
        // One event per row; the date is sent as the LocalDate's ISO text.
        new AnalyticsEvent.Builder().itemEdited("Medication adherence")
                .action(properties.getAction())
                .customProperty("Medication", properties.getMedicationName())
                .customProperty("As directed", properties.getAsDirected())
                .customProperty("Date", properties.getDate().toString())
                .source(source)
                .trackEvent();
    }

    /**
     * Reports that the adherence feature was used, with the number of edits.
     */
    public static void trackFeatureUsed(final List<AdherenceAnalyticsProperties> properties, final String source) {
        // Only the number of rows is sent, so an empty list reports zero edits.
        new AnalyticsEvent.Builder().featureUsed("Medication adherence")
                .customProperty("Edits", properties.size())
                .source(source)
                .trackEvent();
    }

    private static String medicationName(final AdherenceDataPoint dataPoint) {
        return dataPoint != null ? dataPoint.mMedicationName : null;
    }

    /**
     * Moves the id to the marked or the unmarked set; the two stay disjoint.
     */
    private static void mark(final String id, final boolean marked, final Set<String> markedSet, final Set<String> unmarkedSet) {
        // An id that is null goes into neither set.
        if (id == null) {
            return;
        }
        if (marked) {
            // Adding to one set removes from the other, so check, uncheck and check again leaves
            // the id only in the marked set and yields a single Taken row.
            markedSet.add(id);
            unmarkedSet.remove(id);
        } else {
            unmarkedSet.add(id);
            markedSet.remove(id);
        }
    }
}
