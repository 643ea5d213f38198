/*
 * Reads and writes a person's tracker settings at people/<id>/tracker_settings. get sends a GET
 * whose TrackerSettingsHandler delegates to BelovedModelResponseParser with
 * deleteExistingRecordsForPerson enabled, so the stored settings for that person are cleared and
 * re-inserted from the response. post and put both send entity.serializeForPost() as a POST body
 * with no response handler attached here. post goes through AppHelper.executeRequest and returns
 * its LinkedItems, while put calls the HttpExecutor singleton directly and returns nothing.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context

import androidx.transition.tagId

import app.helpers.AppHelper

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.BelovedModelResponseParser
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems

@SuppressLint("LogTagMismatch")
class TrackerSettingsApi : BelovedsModuleApi<TrackerSettings>() {

    override fun get(
        context: Context,
        session: Session,
        parameters: SyncParameters?,
        person: Person
    ): LinkedItems =
        with(HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.GET
            append("people")
            append(person.id)
            append("tracker_settings")
        }.build()) {
            setHandler(TrackerSettingsHandler(person.localId))
            mPersonId = person.id
            AppHelper.executeRequest(this)
        }

    /**
     * No handler is attached, so this method does not parse the response into local storage.
     */
    override fun post(
        context: Context,
        session: Session,
        parameters: SyncParameters,
        person: Person,
        entity: TrackerSettings
    ): LinkedItems =
        with(HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.POST
            append("people")
            append(person.id)
            append("tracker_settings")
        }.build()) {
            mContent = entity.serializeForPost()
            mPersonId = person.id
            AppHelper.executeRequest(this)
        }

    /**
     * This builds the same POST request as post but runs it through HttpExecutor.getInstance() and
     * discards the outcome.
     */
    override fun put(
        context: Context,
        session: Session,
        parameters: SyncParameters,
        person: Person,
        entity: TrackerSettings
    ) {
        with(HttpRequest.Builder.newUri().apply {
            mSession = session
            mMethod = HttpRequest.Method.POST
            append("people")
            append(person.id)
            append("tracker_settings")
        }.build()) {
            mContent = entity.serializeForPost()
            mPersonId = person.id
            HttpExecutor.getInstance().execute(this)
        }
    }

    class TrackerSettingsHandler(personLocalId: Long) : BaseJsonHandler(personLocalId) {
        /**
         * The delegate reads the "tracker_settings" key. previousEntityLocalId 0L is used only for
         * non-GET requests. Because the parser's default arguments are evaluated here, its dao,
         * content and staleRefs snapshot are fixed when the handler is constructed, not when parse
         * runs.
         */
        val delegate = BelovedModelResponseParser(
                TAG,
                TrackerSettings::class.java,
                personLocalId,
                "tracker_settings",
                0L,
                deleteExistingRecordsForPerson = true)

        @SuppressLint("LogTagMismatch")
        @Throws(HandlerException::class)
        override fun parse(
            context: Context,
            request: HttpRequest,
            response: HttpResponse,
            content: Content) {
            // All parsing, deletion and storage are done by the delegate. The Content passed in is
            // forwarded, but the delegate keeps its own content for stale deletion.
            delegate.parse(context, request, response, content)
        }
    }

    companion object {
        private val TAG = this.tagId
    }
}
