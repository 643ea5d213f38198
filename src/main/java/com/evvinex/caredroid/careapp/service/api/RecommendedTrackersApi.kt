/*
 * Fetches a person's recommended trackers from people/{id}/recommended_trackers and replaces that
 * person's stored RecommendedTracker rows with the server list. get builds the request and runs it
 * through AppHelper.executeRequest. RecommendedTrackersHandler first clears the person's rows,
 * then parses the body and inserts each tracker tagged with the person's local id. The response
 * type is a Gson target whose list may be missing.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.transition.tagId
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.io.Reader
import org.apache.commons.io.IOUtils

@SuppressLint("LogTagMismatch")
class RecommendedTrackersApi : BelovedsModuleApi<RecommendedTracker>() {

    companion object {
        @JvmField
        val TAG: String = RecommendedTrackersApi.Companion.tagId
    }

    /**
     * Gson target for the body. If recommended_trackers is absent, the list stays null and nothing
     * is inserted.
     */
    data class RecommendedTrackersResponse(@SerializedName("recommended_trackers") var recommendedTrackers: List<RecommendedTracker>? = null)

    class RecommendedTrackersHandler(personLocalId: Long) : BaseJsonHandler(personLocalId) {

        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=$request")
            }

            val reader: Reader? = response.mReader
            try {
                val recommendedTrackersDao = content.getBaseDao(RecommendedTracker::class.java)
                // The delete runs before parsing. A null reader, an empty body, a missing list or
                // a parse failure therefore all leave the person with no stored recommended
                // trackers.
                val deleteQuery = recommendedTrackersDao.deleteBuilder()
                deleteQuery.where().eq("person_local_id", mOwnerId)
                deleteQuery.delete()
                var recommendedTrackerResponse: RecommendedTrackersResponse? = null
                if (reader != null) {
                    recommendedTrackerResponse = GsonFactory.getCacheFactory().fromJson(reader, RecommendedTrackersResponse::class.java)
                }
                if (recommendedTrackerResponse != null) {
                    val recommendedTrackers = recommendedTrackerResponse.recommendedTrackers
                    if (recommendedTrackers != null) {
                        // Each tracker is inserted as a new row, so the earlier delete is what
                        // keeps repeated fetches from piling up copies.
                        for (recommendedTracker in recommendedTrackers) {
                            recommendedTracker.personLocalId = mOwnerId
                            recommendedTrackersDao.create(recommendedTracker)
                        }
                    }
                }
            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: $TAG", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }

    override fun get(context: Context, session: Session, parameters: SyncParameters, person: Person): LinkedItems {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("recommended_trackers")
        val httpRequest = builder.build()
        httpRequest.setHandler(RecommendedTrackersHandler(person.localId))
        httpRequest.mPersonId = person.id
        return AppHelper.executeRequest(httpRequest)
    }
}
