/*
 * Syncs insurance provider records between the server and the local content store. Each API method
 * builds a REST request, attaches an InsuranceProvidersHandler and runs it. The handler streams
 * the JSON response, stores each provider through ContentProcessor, and then deletes the local
 * rows that the response did not list. Whether the handler has an owner Person decides the model:
 * without one it writes generic InsuranceProviders, and with one it writes
 * BelovedsInsuranceProviders tied to that person's local id. Stale refs are collected before any
 * row is stored and deleted only after the whole response object has been read.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import androidx.transition.tagId

import app.helpers.AppHelper

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Builder.Companion.newUri
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.DELETE
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.GET
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.PUT
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

@SuppressLint("LogTagMismatch")
class InsuranceProvidersApi : BelovedsModuleApi<BelovedsInsuranceProviders>() {

    /**
     * Parses insurance provider responses. A null owner means the generic provider list.
     * backReferenceId is the local id of the row that caused the request, or 0 when there is none;
     * it goes to BaseJsonHandler and is read back as mBackReferenceId.
     */
    class InsuranceProvidersHandler
    constructor(@JvmField var owner: Person? = null, backReferenceId: Long = 0) : BaseJsonHandler(0L, backReferenceId) {
        // Only the "insurance_providers" key is processed, and every other key is skipped. A
        // JsonParseException is rethrown as a HandlerException, and the reader is closed on every
        // path.
        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request)
            }
            val jsonReader = JsonReader(response.mReader)
            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                // Insurance providers mandatory relations
                val refs = getInsuranceProvidersStalesList(content, owner)
                // The response must be a JSON object. If it has no "insurance_providers" key,
                // nothing is removed from refs, so every stored row in that scope is deleted
                // below.
                jsonReader.beginObject()                        // {
                while (jsonReader.hasNext()) {
                    val name = jsonReader.nextName()
                    if ("insurance_providers" == name) {
                        handleInsuranceProviderList(context, request, content, jsonReader, gson, owner, mBackReferenceId, refs)
                    } else {
                        jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()                          // }
                // The stale rows are deleted only now, so ids listed anywhere in the array are
                // spared. For example, with local ids 1, 2 and 3 and a response listing 1 and 3,
                // refs ends as {2} and only row 2 is deleted. The class here must match the one
                // chosen in getInsuranceProvidersStalesList.
                when {
                    owner == null -> ContentProcessor.deleteStaleRefs(content, InsuranceProviders::class.java, refs)
                    else -> ContentProcessor.deleteStaleRefs(content, BelovedsInsuranceProviders::class.java, refs)
                }
            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                IOUtils.closeQuietly(jsonReader)
            }
        }

        companion object {

            @JvmField
            val TAG: String = InsuranceProvidersHandler::class.java.simpleName

            // Without an owner the generic provider list is synced, otherwise the person's own providers
            private fun getInsuranceProvidersStalesList(content: Content, owner: Person?): ContentProcessor.StaleRefs =
                if (owner == null)
                    ContentProcessor.getStaleRefs(content, InsuranceProviders::class.java)
                else
                    ContentProcessor.getStaleRefs(content, BelovedsInsuranceProviders::class.java,
                            "person_local_id", owner.localId)

            /**
             * Expects the reader to sit at the array value and consumes the whole array. Each
             * element is deserialized and stored, and its server id is struck from refs. Elements
             * missing from the array stay in refs.
             */
            fun handleInsuranceProviderList(context: Context,
                                            request: HttpRequest,
                                            content: Content,
                                            jsonReader: JsonReader,
                                            gson: Gson,
                                            owner: Person?,
                                            backReferenceId: Long,
                                            refs: ContentProcessor.StaleRefs) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "Starting handling insurance providers")
                }
                jsonReader.beginArray()                         // [
                while (jsonReader.hasNext()) {
                    val insuranceProvider = when {
                        owner == null -> {
                            // Generic providers are stored with no back reference and no merge
                            // callback.
                            val generic: InsuranceProviders = gson.fromJson(jsonReader, InsuranceProviders::class.java)
                            ContentProcessor.handle(content.getBaseDao(InsuranceProviders::class.java), generic)
                            generic
                        }
                        else -> {
                            val insuranceProvider: BelovedsInsuranceProviders = gson.fromJson(jsonReader,
                                    BelovedsInsuranceProviders::class.java)
                            val dao = content.getBaseDao(BelovedsInsuranceProviders::class.java)
                            // The owner's local id is set before storing, so the row falls inside
                            // the same person_local_id scope that the stale list uses.
                            insuranceProvider.personLocalId = owner.localId
                            // On a forced merge, the stored row's "source" column is kept rather
                            // than the server's value. localIdForMerge uses backReferenceId to
                            // pick the local row.
                            ContentProcessor.handle(dao, insuranceProvider, backReferenceId, object : ContentProcessor.ForceMergeCallback<BelovedsInsuranceProviders> {

                                override fun columnsForMerge(): Array<String> {
                                    return arrayOf("source")
                                }

                                override fun localIdForMerge(): Long {
                                    return backReferenceId
                                }

                                override fun merge(previous: BelovedsInsuranceProviders, model: BelovedsInsuranceProviders) {
                                    model.source = previous.source
                                }
                            })
                            insuranceProvider
                        }
                    }
                    // Removal is by server id, so a duplicate in the array has no further effect
                    // on refs.
                    refs.remove(insuranceProvider.id)
                }
                jsonReader.endArray()                           // ]
                if (owner != null) {
                }
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "End handling insurance providers")
                }
            }
        }
    }

    /**
     * Issues a GET on people/{person.id}/insurance_providers with an owned handler and back
     * reference 0. It returns the LinkedItems produced by AppHelper.executeRequest.
     */
    override operator fun get(context: Context, session: Session, parameters: SyncParameters, person: Person): LinkedItems {
        val tag = InsurancePlanApi.TAG
        val request = newUri().apply {
            mSession = session
            mMethod = GET
            append("people")
            append(person.id)
            append("insurance_providers")
        }.build()
        val handler = InsuranceProvidersHandler(person)
        request.setHandler(handler)
        request.mPersonId = person.id

        return AppHelper.executeRequest(request)
    }

    /**
     * Issues a GET on the top-level insurance_providers list with an ownerless handler. Results
     * are only written to the store and nothing is returned.
     */
    fun get(session: Session) {
        val request = newUri().apply {
            mSession = session
            mMethod = GET
            append("insurance_providers")
        }.build()
        request.setHandler(InsuranceProvidersHandler())
        HttpExecutor.getInstance().execute(request)
    }

    /**
     * The path ends with the provider's code, not its id. The response goes through the same owned
     * handler, so providers of this person that the response does not list are deleted locally.
     * The provider's localId is passed so a merge keeps its source.
     */
    override fun delete(context: Context, session: Session, parameters: SyncParameters, person: Person, belovedsInsuranceProvider: BelovedsInsuranceProviders) {
        val request = newUri().apply {
            mSession = session
            mMethod = DELETE
            append("people")
            append(person.id)
            append("insurance_providers")
            append(belovedsInsuranceProvider.code)
        }.build()
        val handler = InsuranceProvidersHandler(person, belovedsInsuranceProvider.localId)
        request.setHandler(handler)
        request.mContent = belovedsInsuranceProvider.serializeForDelete()
        request.mPersonId = person.id


        HttpExecutor.getInstance().execute(request)
    }

    /**
     * POST is not supported here; the InsuranceProvidersConnector performs this operation.
     */
    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, belovedsInsuranceProvider: BelovedsInsuranceProviders): LinkedItems {
        // Calling post always throws an IllegalStateException, so callers must not route creation
        // through this API.
        throw IllegalStateException("careful doesn't support this operation (\"yet\"))." +
                " Use the InsuranceProvidersConnector perform this operation (see the NOTE in postEntity")
    }

    /**
     * Mirrors delete, except that the method is PUT and the body comes from serializeForPost. Its
     * response also goes through the owned handler's stale-ref deletion.
     */
    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, belovedsInsuranceProvider: BelovedsInsuranceProviders) {
        val request = newUri().apply {
            mSession = session
            mMethod = PUT
            append("people")
            append(person.id)
            append("insurance_providers")
            append(belovedsInsuranceProvider.code)
        }.build()
        val handler = InsuranceProvidersHandler(person, belovedsInsuranceProvider.localId)
        request.setHandler(handler)
        request.mContent = belovedsInsuranceProvider.serializeForPost()
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    companion object {

        @JvmField
        val TAG: String = InsuranceProvidersApi.Companion.tagId
    }

}
