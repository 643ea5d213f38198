package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication

/**
 * Sealed class representing the actions of an adherence bucket.
 * @property[bucket] The related [AdherenceBucket]
 */
sealed class AdherenceBucketAction(val bucket: AdherenceBucket) {

    /**
     * Bucket action when the status (checked/unchecked) of a schedule data point changed.
     * @property[bucket] The related [AdherenceBucket]
     * @property[dataPoint] The updated [AdherenceDataPoint]
     * @property[medication] The related [Medication]
     * @property[marked] checked status of the data point after action.
     */
    class ScheduleChangedBucketAction(bucket: AdherenceBucket, val dataPoint: AdherenceDataPoint, val medication: Medication, val marked: Boolean) : AdherenceBucketAction(bucket)

    /**
     * Bucket action when the status of an as-directed medication changed.
     * @property[bucket] The related [AdherenceBucket]
     * @property[dataPoint] The updated [AdherenceDataPoint], may be `null`.
     * @property[medication] The related [Medication]
     * @property[marked] checked status of the data point after action.
     */
    class AsDirectedChangedBucketAction(bucket: AdherenceBucket, val dataPoint: AdherenceDataPoint?, val medication: Medication, val marked: Boolean) : AdherenceBucketAction(bucket)

    /**
     * Bucket action when a medication is skipped.
     * @property[bucket] The related [AdherenceBucket]
     * @property[dataPoint] The updated [AdherenceDataPoint]
     * @property[medication] The related [Medication]
     */
    class SkipBucketAction(bucket: AdherenceBucket, val dataPoint: AdherenceDataPoint, val medication: Medication) : AdherenceBucketAction(bucket)

    /**
     * Bucket action when all medications of the bucket are taken.
     * @property[bucket] The related [AdherenceBucket]
     */
    class ScheduleTakeAllBucketAction(bucket: AdherenceBucket) : AdherenceBucketAction(bucket)
}
