/*
 * Downloads a person's streaks with a GET to people/<id>/streaks and replaces that person's stored
 * streaks with the server's list. get builds the request, attaches a StreaksHandler keyed by the
 * person's local id, and runs it through AppHelper.executeRequest. The handler streams the
 * response object and passes only the "streaks" array to StreaksResponse.handleStreaksList. That
 * method deletes the person's existing rows and then inserts each parsed Streak, so the delete
 * must come before the array is read.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import androidx.transition.tagId

import app.helpers.AppHelper

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

@SuppressLint("LogTagMismatch")
class StreaksApi : BelovedsModuleApi<Streak>() {

    /**
     * The appended segments form the path people/<person.id>/streaks, and their order matters. The
     * server id goes into the URL, and the local id goes to the handler.
     */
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
            append("streaks")
        }.build()) {
            // The handler gets the local id, not the server id, because stored rows are linked
            // through person_local_id.
            setHandler(StreaksHandler(person.localId))
            mPersonId = person.id
            AppHelper.executeRequest(this)
        }

    class StreaksHandler(personLocalId: Long) : BaseJsonHandler(personLocalId) {

        @Throws(HandlerException::class)
        override fun parse(
            context: Context,
            request: HttpRequest,
            response: HttpResponse,
            content: Content
        ) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }
            // The reader wraps the response stream and is closed in the finally block whether
            // parsing succeeds or throws.
            val reader = JsonReader(response.mReader)
            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                reader.beginObject()
                while (reader.hasNext()) {
                    val json = reader.nextName()
                    // Unknown keys are skipped, so extra fields do not break the parse. If
                    // "streaks" is absent, the stored streaks are left untouched.
                    when {
                        "streaks" == json ->
                            StreaksResponse.handleStreaksList(content, reader, gson, mOwnerId)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }

    internal class StreaksResponse {
        companion object {
            fun handleStreaksList(
                content: Content, reader: JsonReader, gson: Gson, personLocalId: Long) {
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "Starting handling streaks list")
                }
                val streaksDao = content.getBaseDao(Streak::class.java)

                // The server list replaces whatever was stored for this person
                streaksDao.deleteBuilder()
                        .apply { where().eq("person_local_id", personLocalId) }
                        .delete()

                // Elements are read one at a time from the stream. An empty array leaves the
                // person with no streaks, because the delete above has already run.
                reader.beginArray()
                while (reader.hasNext()) {
                    val entity = gson.fromJson<Streak>(reader, Streak::class.java)
                    // This overrides any person id in the JSON, so every inserted row links to the
                    // person this request was made for.
                    entity.personLocalId = personLocalId
                    streaksDao.create(entity)
                }
                reader.endArray()
                if (Log.isLoggable("CZSync", Log.DEBUG)) {
                    Log.d(TAG, "End handling streaks list")
                }
            }
        }
    }

    companion object {
        private val TAG = this.tagId
    }
}
