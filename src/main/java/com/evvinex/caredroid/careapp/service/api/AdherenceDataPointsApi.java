/*
 * Sends an adherence data point to the server as a POST under the person's
 * people/.../adherence_data_points route and caches the reply. Every post and put overload funnels
 * into the three-argument post. That post attaches an AdherenceDataPointsHandler carrying the
 * point's owner local id, its local id and its server id. When the response arrives, parse walks
 * the top-level JSON object, stores only the returned point whose id matches the posted one, and
 * hands any streaks to StreaksApi. It then may delete the local row of the posted point.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

public class AdherenceDataPointsApi extends BelovedsModuleApi {

    /**
     * Log tag taken from the model class name, not from this API class.
     */
    public static final String TAG = AdherenceDataPoint.class.getSimpleName();

    /**
     * Handler state comes from post: the base class holds the owner and back-reference ids, and
     * this class adds the server id used to pick the matching point out of the response.
     */
    public static class AdherenceDataPointsHandler extends BaseJsonHandler {

        /**
         * Server id of the posted point at request time; TextUtils.equals treats two nulls as
         * equal, so a null id matches only a returned entry whose id is also null.
         */
        public String mAdherenceServerId;

        public AdherenceDataPointsHandler(final long personLocalId, final long backReferenceId, final String adherenceServerId) {
            super(personLocalId, backReferenceId);
            mAdherenceServerId = adherenceServerId;
        }

        /**
         * Consumes the whole adherence_data_points array so the reader stays positioned for the
         * next key; entries with other ids are parsed but dropped.
         */
        public final void handleAdherenceDataPoints(final Content content,
                                                    final JsonReader jsonReader,
                                                    final Gson gson) throws IOException, SQLException {

            // Retrieve basedao responsible.
            AdherenceDataPointDao baseDao = (AdherenceDataPointDao) content.getBaseDao(AdherenceDataPoint.class);

            // Handle adherence data points
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                AdherenceDataPoint adherenceDataPoint = gson.fromJson(jsonReader, AdherenceDataPoint.class);
                if (TextUtils.equals(adherenceDataPoint.getId(), mAdherenceServerId)) {
                    adherenceDataPoint.mPersonLocalId = mOwnerId;
                    // Stores the server status as the previous status too, so the cached row
                    // starts with both fields equal.
                    adherenceDataPoint.mPreviousStatus = adherenceDataPoint.mStatus;
                    // mBackReferenceId is the local id of the posted point, passed through to
                    // ContentProcessor.handle.
                    ContentProcessor.handle(baseDao, adherenceDataPoint, mBackReferenceId);
                }
            }
            jsonReader.endArray();
        }

        /**
         * Acts only for POST requests, which include puts since put also posts. It looks up the
         * local row whose _id is the back-reference id and deletes it when mAsDirected is set and
         * isNew() is still true after the response was cached.
         */
        public final void handleStaleAdherenceDataPoint(final HttpRequest request,
                                                        final Content content) throws SQLException {
            if (request.mHttpMethod == HttpRequest.Method.POST) {
                AdherenceDataPointDao baseDao = (AdherenceDataPointDao) content.getBaseDao(AdherenceDataPoint.class);

                QueryBuilder<AdherenceDataPoint, Long> query = baseDao.queryBuilder();
                query.where().eq("_id", mBackReferenceId);

                AdherenceDataPoint staleAdherenceDataPoint = query.queryForFirst();
                if (staleAdherenceDataPoint.mAsDirected && staleAdherenceDataPoint.isNew()) {
                    baseDao.delete(staleAdherenceDataPoint);
                }
            }
        }


        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) {

            // The reader wraps the response stream and is closed in finally whatever happens.
            JsonReader jsonReader = new JsonReader(response.mReader);

            try {
                // Retrieve factories
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Patterns of json items which are handled
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (name.equals("adherence_data_points")) {
                        handleAdherenceDataPoints(content, jsonReader, gson);
                    } else if (name.equals("streaks")) {
                        // Streaks in the same response are cached through StreaksApi for the same
                        // owner.
                        StreaksApi.StreaksResponse.Companion.handleStreaksList(content,jsonReader,gson,mOwnerId);
                    } else {
                        // Unknown keys are skipped so the object can still be read to its end.
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();

                // Delete the posted data point if it is still new and taken as directed
                handleStaleAdherenceDataPoint(request,content);

            } catch (Exception e) {
                // Any parse or database error is reported and swallowed; the stale check is then
                // skipped because it only runs after the object is fully read.
                CareDroidBugReport.report("Failed to parse to cache", e);
            } finally {
                IOUtils.closeQuietly(jsonReader);
            }

        }
    }


    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel baseModel) {
        AdherenceDataPoint adherenceDataPoint = (AdherenceDataPoint) baseModel;
        // The LinkedItems from the request are returned to the caller.
        return post(session, person, adherenceDataPoint);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel basemodel) {
        AdherenceDataPoint adherenceDataPoint = (AdherenceDataPoint) basemodel;
        // Updates are also sent as POST, and the result is discarded.
        post(session, person, adherenceDataPoint);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel personModel, BaseModel baseModel) {
        // Same flow with the person passed as a BaseModel; a model that is not a Person fails the
        // cast.
        return post(session, (Person) personModel, (AdherenceDataPoint) baseModel);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel personModel, BaseModel baseModel) {
        post(session, (Person) personModel, (AdherenceDataPoint) baseModel);
    }

    /**
     * Builds the request, runs it through AppHelper.executeRequest and returns its LinkedItems.
     */
    public LinkedItems post(Session session, Person person, AdherenceDataPoint adherenceDataPoint) {
        // Initialize request
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;

        // Build HttpRequest.
        HttpRequest httpRequest = AppHelper.buildPersonRequest(builder, "people", person, "adherence_data_points");
        httpRequest.setHandler(new AdherenceDataPointsHandler(adherenceDataPoint.mPersonLocalId, adherenceDataPoint.getLocalId(), adherenceDataPoint.getId()));
        // The request body is the point's serializeForPost output.
        httpRequest.mContent = adherenceDataPoint.serializeForPost();
        // Person server id recorded on the request alongside the route.
        httpRequest.mPersonId = person.getId();

        // Execute request.
        return AppHelper.executeRequest(httpRequest);
    }
}
