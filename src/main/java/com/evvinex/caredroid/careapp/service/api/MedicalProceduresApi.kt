/*
 * Sends REST calls for a person's medical procedures under people/{id}/medical_procedures. get and
 * post return LinkedItems via AppHelper.executeRequest, while put and delete hand the request to
 * HttpExecutor and return nothing. Responses are parsed by MedicalProceduresHandler, which
 * delegates to a BelovedModelResponseParser set up with the person's local id, the
 * "medical_procedures" key and the entity's local id. delete uses a VoidHandler instead, so its
 * response is not parsed into models.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context

import app.helpers.AppHelper

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedModelResponseParser
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Builder.Companion.newUri
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.DELETE
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.GET
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.POST
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method.PUT
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler

@SuppressLint("LogTagMismatch")
class MedicalProceduresApi : BelovedsModuleApi<MedicalProcedure>() {

    /**
     * Only personLocalId reaches BaseJsonHandler. entityLocalId is used only to configure the
     * parser, and it is 0 when no local row is involved.
     */
    class MedicalProceduresHandler(personLocalId: Long, entityLocalId: Long) : BaseJsonHandler(personLocalId) {
        private val parser: BelovedModelResponseParser<MedicalProcedure>

        init {
            parser = BelovedModelResponseParser(TAG, MedicalProcedure::class.java, personLocalId, "medical_procedures", entityLocalId)
        }

        @SuppressLint("LogTagMismatch")
        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // All parsing, including error handling, is left to the parser built in init.
            parser.parse(context, request, response, content)
        }
    }

    override operator fun get(context: Context, session: Session, parameters: SyncParameters?, person: Person): LinkedItems {
        val request = newUri().apply {
            mSession = session
            mMethod = GET
            append("people")
            append(person.id)
            append("medical_procedures")
        }.build()
        // The handler gets entity local id 0 because a list fetch concerns no single local row.
        val handler = MedicalProceduresHandler(person.localId, 0L)
        request.setHandler(handler)
        request.mPersonId = person.id

        return AppHelper.executeRequest(request)
    }

    override fun delete(context: Context, session: Session, parameters: SyncParameters, person: Person, medicalProcedure: MedicalProcedure) {
        val request = newUri().apply {
            mSession = session
            mMethod = DELETE
            append("people")
            append(person.id)
            append("medical_procedures")
            // The path uses the server id, and VoidHandler means the response body is not parsed
            // into the store.
            append(medicalProcedure.id)
        }.build()
        val handler = VoidHandler()
        request.setHandler(handler)
        request.mPersonId = person.id

        HttpExecutor.getInstance().execute(request)
    }

    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, entity: MedicalProcedure): LinkedItems {
        val request = newUri().apply {
            mSession = session
            mMethod = POST
            append("people")
            append(person.id)
            append("medical_procedures")
        }.build()
        // The handler gets the entity's localId so the parser is tied to the local row being
        // created.
        val handler = MedicalProceduresHandler(person.localId, entity.localId)
        request.setHandler(handler)
        // The whole entity is serialized with the models serializer as the request body.
        request.mContent = GsonFactory.getModelsFactorySerializer().toJson(entity)
        request.mPersonId = person.id

        return AppHelper.executeRequest(request)
    }

    /**
     * The path uses the server id, and the same serialized body and handler as post are used. The
     * request goes to HttpExecutor, so nothing is returned.
     */
    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, entity: MedicalProcedure) {
        val request = newUri().apply {
            mSession = session
            mMethod = PUT
            append("people")
            append(person.id)
            append("medical_procedures")
            append(entity.id)
        }.build()
        val handler = MedicalProceduresHandler(person.localId, entity.localId)
        request.setHandler(handler)
        request.mContent = GsonFactory.getModelsFactorySerializer().toJson(entity)
        request.mPersonId = person.id

        HttpExecutor.getInstance().execute(request)
    }

    companion object {

        @JvmField
        val TAG: String = MedicalProceduresApi::class.java.simpleName
    }
}
