/*
 * Supplies one shared AdherenceBucketMedicationsAdapter.Listener in which every callback returns
 * Unit. It can fill a required listener slot where no reaction to bucket events is wanted.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction

/**
 * Default adapter listener that ignores all events.
 */

val defaultAdherenceBucketMedicationAdapter: AdherenceBucketMedicationsAdapter.Listener = object : AdherenceBucketMedicationsAdapter.Listener {
    // Check changes on scheduled data points are dropped, so the marked state in the action goes
    // nowhere through this listener.
    override fun onScheduledCheckedChanged(actionCheckChanged: AdherenceBucketAction.ScheduleChangedBucketAction) = Unit
    override fun onAsDirectedCheckedChanged(actionCheckChanged: AdherenceBucketAction.AsDirectedChangedBucketAction) = Unit
    override fun onScheduledInfoClicked(clickedBucket: AdherenceBucket, clickedDataPoint: AdherenceDataPoint, medication: Medication) = Unit
    // Show/hide toggles are ignored, so showTakenMedication has no effect here.
    override fun onShowHideTakenButtonClicked(clickedBucket: AdherenceBucket, showTakenMedication: Boolean) = Unit
    override fun onSkipClicked(actionSkipped: AdherenceBucketAction.SkipBucketAction) = Unit
    // Take-all requests for a bucket do nothing here.
    override fun onScheduledTakeAllClicked(actionTakeAll: AdherenceBucketAction.ScheduleTakeAllBucketAction) = Unit
}
