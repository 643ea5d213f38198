/*
 * Syncs a person's insurance plans with a REST backend and writes the results into local content
 * storage. Each of the four request methods builds a people/{id}/insurance_plans path and attaches
 * an InsurancePlansHandler keyed by the person's local id. get and post return the LinkedItems
 * from AppHelper.executeRequest, while put and delete go through the HttpExecutor singleton and
 * return nothing. The handler reads the response's insurance_plans array, merges each plan into
 * its DAO, and then deletes local rows that the response no longer lists.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.transition.isNotPresent
import androidx.transition.tagId
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import org.apache.commons.io.IOUtils
import app.helpers.AppHelper

/**
 * Debug logging checks the "CZSync" tag but writes messages under TAG, and this lint suppression
 * covers that mismatch.
 */
@SuppressLint("LogTagMismatch")
class InsurancePlanApi : BelovedsModuleApi<InsurancePlan>() {
    /**
     * Fetches the whole plan list for one person. With person id 42 the segments build
     * people/42/insurance_plans. The handler gets no back reference, so stale-row pruning covers
     * every local plan of this person.
     */
    override operator fun get(context: Context, session: Session, parameters: SyncParameters, person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_plans")
        val request = builder.build()

        request.setHandler(InsurancePlansHandler(person.localId))
        request.mPersonId = person.id
        return AppHelper.executeRequest(request)
    }

    /**
     * Uses the same path as get plus the plan's server id, for example
     * people/42/insurance_plans/7. Any response body is parsed by a handler with back reference 0.
     */
    override fun delete(context: Context, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.DELETE
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_plans")
        builder.append(insurancePlan.id)
        val request = builder.build()

        request.setHandler(InsurancePlansHandler(person.localId))
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    /**
     * Creates a plan on the server from serializeForPost. The plan's localId goes to the handler
     * as the back reference, which narrows stale pruning and is returned to the merge callback as
     * localIdForMerge.
     */
    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.POST
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_plans")
        val request = builder.build()

        request.setHandler(InsurancePlansHandler(person.localId, insurancePlan.localId))
        request.mContent = insurancePlan.serializeForPost()
        request.mPersonId = person.id
        return AppHelper.executeRequest(request)
    }

    /**
     * Updates an existing plan addressed by its server id, sending the same body as post and using
     * the same handler setup.
     */
    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, insurancePlan: InsurancePlan) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.PUT
        builder.append("people")
        builder.append(person.id)
        builder.append("insurance_plans")
        builder.append(insurancePlan.id)
        val request = builder.build()

        request.setHandler(InsurancePlansHandler(person.localId, insurancePlan.localId))
        request.mContent = insurancePlan.serializeForPost()
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    /**
     * backReferenceId defaults to 0, which the stale-ref lookup treats as no extra filter.
     */
    class InsurancePlansHandler(ownerId: Long, backReferenceId: Long = 0L) : BaseJsonHandler(ownerId, backReferenceId) {

        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            // Wraps the response stream, and the finally block closes it whether parsing succeeds
            // or throws.
            val reader = JsonReader(response.mReader)
            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                // Stale refs must be collected before any item is merged. Each parsed plan then
                // removes its id, and whatever remains after the loop is deleted. On
                // JsonParseException deleteStaleRefs is never reached, so a broken response
                // deletes nothing.
                val staleRefs = getInsurancePlansStaleRefs(content, mOwnerId, mBackReferenceId)
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    if ("insurance_plans" == name) {
                        handleInsurancePlans(context, request, content, reader, gson, mOwnerId, mBackReferenceId, staleRefs)
                    } else {
                        // Unknown top-level keys are skipped so that the reader stays positioned
                        // on the next name.
                        reader.skipValue()
                    }
                }
                reader.endObject()
                ContentProcessor.deleteStaleRefs(content, InsurancePlan::class.java, staleRefs)
            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }

        companion object {

            @JvmField
            val TAG: String = this.tagId


            private fun getInsurancePlansStaleRefs(content: Content, ownerId: Long, backReferenceId: Long): ContentProcessor.StaleRefs {
                // With 0, every local plan of the owner is a deletion candidate. Otherwise only
                // plans whose insurance_card_local_id also equals backReferenceId are candidates.
                return if (backReferenceId == 0L) {
                    ContentProcessor.getStaleRefs(content, InsurancePlan::class.java, "person_local_id", ownerId)
                } else {
                    ContentProcessor.getStaleRefsWithFilter(content, InsurancePlan::class.java, "person_local_id", ownerId, "insurance_card_local_id", backReferenceId)
                }
            }

            /**
             * Expects the reader to sit at the start of the array value, and leaves it just past
             * the array's end.
             */
            fun handleInsurancePlans(context: Context, request: HttpRequest, content: Content, reader: JsonReader, gson: Gson, personLocalId: Long, backReferenceId: Long, staleRefs: ContentProcessor.StaleRefs) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "Starting handling insurance plans")
                }
                val baseDao = content.getBaseDao(InsurancePlan::class.java)
                reader.beginArray()
                while (reader.hasNext()) {
                    val item = gson.fromJson<InsurancePlan>(reader, InsurancePlan::class.java)
                    // The owner's local id is set on each deserialized plan before it is handled,
                    // so the stored row is linked to the local person.
                    item.personLocalId = personLocalId
                    ContentProcessor.handle(baseDao, item, backReferenceId, object : ContentProcessor.ForceMergeCallback<InsurancePlan> {

                        override fun columnsForMerge(): Array<String> {
                            // Names the local-only columns that merge may carry over from the
                            // stored row into the incoming one.
                            return arrayOf("client_session_id", "front_photo_temporary_upload", "back_photo_temporary_upload")
                        }

                        override fun merge(previous: InsurancePlan, model: InsurancePlan) {
                            val previousPlan = previous
                            val plan = model
                            // Keep the pending upload state until the server has a front photo
                            if (plan.cardPhoto?.frontPhotoUrl.isNotPresent()) {
                                plan.clientSessionId = previousPlan.clientSessionId
                                plan.frontPhotoTemporaryUpload = previousPlan.frontPhotoTemporaryUpload
                                plan.backPhotoTemporaryUpload = previousPlan.backPhotoTemporaryUpload
                            }
                        }

                        override fun localIdForMerge(): Long {
                            return backReferenceId
                        }
                    })
                    // Marks this plan as still present on the server, so the final pruning keeps
                    // its local row.
                    staleRefs.remove(item.id)
                }
                reader.endArray()
                // Observers are notified only for GET, the full-list refresh. POST, PUT and DELETE
                // responses update rows without a notification here.
                if (request.mHttpMethod === HttpRequest.Method.GET) {
                    baseDao.notifyDaoObservers()
                }
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "End handling insurance plans")
                }
            }
        }
    }

    companion object {

        @JvmField
        val TAG: String = this.tagId
    }
}
