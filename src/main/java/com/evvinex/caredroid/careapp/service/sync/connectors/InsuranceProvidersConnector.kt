/*
 * Synchronizes insurance providers by first flagging every stored InsuranceProviders row with
 * rest_processing set to true, then fetching from InsuranceProvidersApi, and finally clearing the
 * flag. Start, finish and failed events are posted on the event bus around the fetch, so listeners
 * can follow progress. One update builder serves both flag updates and is reset before each one.
 * The finally block clears the flag on success and on failure, so rows do not stay marked after an
 * error.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.content.SyncResult
import android.util.Log

import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.InsuranceProvidersSyncEvent
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector

class InsuranceProvidersConnector : BaseConnector(true) {

    /*
     * Properties
     */
    @JvmField
    val mApi = InsuranceProvidersApi()

    /*
     * BaseConnector Implementation
     */
    override fun sync(context: Context, content: Content, session: Session, parameters: SyncParameters?,
            parent: Any?, result: SyncResult) {

        // The debug line is written only when logging for that tag is enabled at DEBUG level.
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "InsuranceProvidersListConnector:sync()")
        }

        // Obtained before the try so the finally block can reuse it; if this lookup throws, no
        // events are posted and the exception leaves sync.
        val updateBuilder = content.getBaseDao(InsuranceProviders::class.java).updateBuilder()

        try {
            // Reset drops any earlier column values; no where clause is set, so the prepared
            // update applies to all InsuranceProviders rows.
            updateBuilder.reset()
            updateBuilder.updateColumnValue("rest_processing", true)
            content.getBaseDao(InsuranceProviders::class.java).update(updateBuilder.prepare())

            EventProvider.BUS.post(InsuranceProvidersSyncEvent.start())

            // The return value is ignored; finish is posted only if this call returns without
            // throwing.
            mApi.get(session)

            EventProvider.BUS.post(InsuranceProvidersSyncEvent.finish())
        } catch (e: Exception) {
            // On any failure the failed event is posted before the exception is passed to the
            // debug hook and to manageException together with the SyncResult.
            EventProvider.BUS.post(InsuranceProvidersSyncEvent.failed(CareAppException("Error while synchronizing the insurance providers.", e)))
            BaseModuleConnector.debugSyncException(e)
            CareAppException.manageException(context, this.tagId, "Error while synchronizing the insurance providers.", e, result)
        } finally {
            // Runs after both the success and failure paths; an exception thrown here escapes
            // sync.
            updateBuilder.reset()
            updateBuilder.updateColumnValue("rest_processing", false)
            content.getBaseDao(InsuranceProviders::class.java).update(updateBuilder.prepare())
        }
    }
}
