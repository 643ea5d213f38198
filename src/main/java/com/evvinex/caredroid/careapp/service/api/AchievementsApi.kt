/*
 * Downloads one person's achievements and mirrors them into local storage. get() builds GET
 * people/{id}/achievements with the session and attaches an AchievementsHandler keyed by the
 * person's local id. The handler streams the response and passes the "achievements" array to
 * handleAchievementsList. That method upserts each entry, then deletes local achievements for that
 * person that the server no longer returned.
 */
package com.evvinex.caredroid.careapp.service.api

import app.helpers.AppHelper
import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.transition.tagId
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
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
class AchievementsApi : BelovedsModuleApi<Achievement>() {

    override fun get(context: Context, session: Session, parameters: SyncParameters?, person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("achievements")
        val request = builder.build()
        // The handler receives the local id to tag stored rows, while mPersonId carries the server
        // id.
        request.setHandler(AchievementsHandler(person.localId))
        request.mPersonId = person.id
        return AppHelper.executeRequest(request)
    }

    class AchievementsHandler(ownerId: Long) : BaseJsonHandler(ownerId) {
        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest,
                           response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d(TAG, "request=$request")
            val reader = JsonReader(response.mReader)
            try {
                val gson = GsonFactory.getModelsFactoryDeserializer()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    if ("achievements" == name) {
                        AchievementsResponse.handleAchievementsList(content, reader, request, gson, mOwnerId)
                    } else {
                        // Unknown top-level keys are skipped, so the order of fields and extra
                        // fields in the response do not matter.
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: JsonParseException) {
                // Only JsonParseException is wrapped in HandlerException; other exceptions
                // propagate unchanged.
                throw HandlerException(request, "Failed to parse: " + TAG, e)
            } finally {
                // Closing the JsonReader also closes response.mReader, on success and on failure
                // alike.
                IOUtils.closeQuietly(reader)
            }
        }
    }

    object AchievementsResponse {

        @JvmStatic
        fun handleAchievementsList(content: Content, reader: JsonReader, request: HttpRequest,
                                   gson: Gson, personLocalId: Long) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d(TAG, "Starting handling achievements list")

            val baseDao = content.getBaseDao(Achievement::class.java)
            // Starts with every stored achievement whose person_local_id matches; ids received
            // below are removed, and whatever is left is stale.
            val staleRefsMap = ContentProcessor.getStaleRefs(content, Achievement::class.java, "person_local_id",
                    personLocalId)

            reader.beginArray()
            while (reader.hasNext()) {
                val achievement = gson.fromJson<Achievement>(reader, Achievement::class.java)
                // The owner is set after parsing, so each row is linked to this person regardless
                // of the payload.
                achievement.personLocalId = personLocalId
                ContentProcessor.handle(baseDao, achievement)
                // For example, with local ids 1, 2 and 3 and a response containing 2 and 3, only
                // id 1 remains in the map and gets deleted.
                staleRefsMap.remove(achievement.id)
            }
            reader.endArray()

            // Pruning happens only for GET responses, which list the full set; for other methods
            // the handler only upserts.
            if (HttpRequest.Method.GET == request.mHttpMethod) {
                ContentProcessor.deleteStaleRefs(content, Achievement::class.java, staleRefsMap)
            }
            if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d(TAG, "End handling achievements list")
        }
    }

    companion object {

        @JvmField
        val TAG = AchievementsApi.Companion.tagId
    }
}
