/*
 * Handles insurance provider sync for a Person through BelovedModuleConnector, passing true as the
 * last constructor flag where the achievements connector passes false. The lifecycle hooks post
 * BelovedsInsuranceProvidersSyncEvent values built by the start, finish and failed factories,
 * keyed by the person's localId. Creating a cached entry is routed to putEntity, so new and
 * changed records reach the server the same way. Only a NotFoundException from a PUT produces a
 * user-facing notice.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import app.helpers.AppHelper
import android.content.Context

import androidx.transition.tagId

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.BelovedsInsuranceProvidersSyncEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector
import com.walmart.caredroid.R

/**
 * This connector handles the SYNC of the beloveds insurance providers
 */
class BelovedsInsuranceProvidersConnector : BelovedModuleConnector<Person, BelovedsInsuranceProviders, InsuranceProvidersApi>(BaseModuleConnector.Companion.tagId, InsuranceProvidersApi(), "person_local_id", true) {

    override fun onStart(model: Person) {
        EventProvider.BUS.post(BelovedsInsuranceProvidersSyncEvent.start(model.localId))
    }

    override fun onFinish(model: Person) {
        EventProvider.BUS.post(BelovedsInsuranceProvidersSyncEvent.finish(model.localId))
    }

    /**
     * This posts a BelovedsInsuranceProvidersSyncEvent, so listeners for this connector's own
     * events receive the failure.
     */
    override fun onFailed(model: Person, e: Exception) {
        val message = StringBuilder().apply {
            append("Error while loading the beloveds insurance providers for the id=")
            AppHelper.appendLocalId(model, this)
        }
        // The original exception is kept as the cause inside CareAppException, so a listener can
        // tell what actually failed.
        EventProvider.BUS.post(BelovedsInsuranceProvidersSyncEvent.failed(model.localId, CareAppException(message.toString(), e)))
    }

    override fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters,
                            model: Person, cachedModel: BelovedsInsuranceProviders) {
        // Delegates with the same arguments, so a new record is sent exactly as an update would
        // be.
        putEntity(context, content, session, parameters, model, cachedModel)
    }

    override fun broadcastPutException(context: Context, content: Content, e: Exception, cachedModel: BelovedsInsuranceProviders) {
        // Any other exception type from a PUT is dropped here without a broadcast.
        if (e is NotFoundException) {
            val message = context.getString(R.string.module_insurance_providers_sync_modification_discards)
            // The localized discard message is posted on the shared bus, telling the user that the
            // modification was thrown away because the server reported the entity as not found.
            AppHelper.postEntityGone(message, EventProvider.BUS)
        }
    }

    /**
     * A failure during creation posts nothing from this connector.
     */
    override fun broadcastPostException(context: Context, content: Content, e: Exception, cachedModel: BelovedsInsuranceProviders) {
        // Nothing to do
    }
}
