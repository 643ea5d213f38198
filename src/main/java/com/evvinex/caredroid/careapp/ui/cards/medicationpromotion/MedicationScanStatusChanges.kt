/*
 * Turns event-bus sync and upload events into calls to hooks that the implementing class supplies.
 * Each default handler first filters events by completion, success and person, or by scan type. It
 * then calls refresh, the upload hooks or analytics. The implementer provides uri, which ties
 * events to one person.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationpromotion

import android.net.Uri

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ScanSessionTransferEvent
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession
import com.squareup.otto.Subscribe

interface MedicationScanStatusChanges {

    /**
     * The person id taken from this URI is matched against each sync event's local id.
     */
    val uri: Uri

    fun onScanSessionUploadStarted()

    fun onScanSessionUploadProgress(progress: Int)

    fun onNoNetworkForCardScanUpload()

    fun refresh(source: String)

    @Subscribe
    fun onMedicationSyncEvent(event: MedicationsSyncEvent) {
        // A refresh needs a complete, successful event for this person. An event at progress 99,
        // or one for another person's local id, is ignored.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)
                && event.mLocalId == ModuleUri.getPersonId(uri)) {
            refresh("onMedicationSyncEvent")
        }
    }

    @Subscribe
    fun onScanSessionSyncEvent(event: ScansSessionSyncEvent) {
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)
                && event.mLocalId == ModuleUri.getPersonId(uri)) {
            refresh("onScanSessionSyncEvent")
        }
    }

    @Subscribe
    fun onScanSessionUploadEvent(event: ScanSessionTransferEvent) {
        val session = event.mScanSession
        // Sessions of any other type are ignored entirely.
        if (session.mType == ScanSession.Type.MEDICATION_SCAN) {
            // 1: upload started, 2: upload progress, 3 and 5: refresh, 6: no network
            when (event.mState) {
                1 -> {
                    onScanSessionUploadStarted()
                    // Adds the session's scan count to the analytics property, so a session with 3
                    // scans adds 3.0.
                    Analytics.getInstance().incrementProperty("Medication scan submitted", session.scanInfoList.size.toDouble())
                }
                2 -> onScanSessionUploadProgress(event.mProgress)
                3, 5 -> refresh("onScanSessionUploadEvent")
                // Any other state, such as 4, takes no action.
                6 -> onNoNetworkForCardScanUpload()
            }
        }
    }
}
