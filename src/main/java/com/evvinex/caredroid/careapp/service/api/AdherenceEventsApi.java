/*
 * Fetches a person's adherence events for a date range and reconciles the local cache with the
 * reply. get sends GET to the person's adherence_events route with start_query and end_query taken
 * from the sync arguments, and attaches an AdherenceEventsHandler. parse first snapshots which
 * cached events and data points could be stale. It then reads the response's adherence_events and
 * adherence_data_points arrays, storing each item and crossing it off the matching stale set.
 * After a GET, whatever remains in either set is deleted, so rows the server no longer returns for
 * that range leave the cache.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.ListProcessor;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

@SuppressLint("LogTagMismatch")
public class AdherenceEventsApi extends BelovedsModuleApi<AdherenceEvent> {

    @Override
    public LinkedItems get(final Context context, Session session, final SyncParameters parameters, Person person) {
        // Initialize httpRequest
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;

        // Build HttpRequest.
        HttpRequest httpRequest = AppHelper.buildPersonRequest(builder, "people", person, "adherence_events");

        // The date range arrives serialized in sync argument 24 and is rebuilt here; its start and
        // end strings become query params that the handler later reads back from the request.
        DateRangeQuery dateRangeQuery = DateRangeQuery.deserialize(parameters.getArguments(24));

        String startQuery = dateRangeQuery.getStartQuery();
        httpRequest.mQueryParams.put("start_query", startQuery);

        String endQuery = dateRangeQuery.getEndQuery();
        httpRequest.mQueryParams.put("end_query", endQuery);

        // Only the person local id is given, so the handler stores events and points under that
        // owner.
        httpRequest.setHandler(new AdherenceEventsHandler(person.getLocalId()));
        httpRequest.mPersonId = person.getId();

        // Execute request.
        return AppHelper.executeRequest(httpRequest);
    }


    public static class AdherenceEventsHandler extends BaseJsonHandler {

        public AdherenceEventsHandler(final long personLocalId) {
            super(personLocalId);
        }

        /**
         * Chooses which cached events may be deleted, using the query params echoed on the
         * request. Missing or empty bounds give an empty set, so nothing is deleted. If both
         * bounds equal the connector's default window, formatted as year-month-day in the person's
         * time zone, every cached event of the person is a candidate. Otherwise only events whose
         * time_stamp lies within the two bounds are candidates.
         */
        public static StaleRefs getAdherenceEventsStalesList(final HttpRequest request,
                                                             final Content content,
                                                             final long personLocalId) {
            StaleRefs output;

            String startQuery = request.mQueryParams.get("start_query");
            String endQuery = request.mQueryParams.get("end_query");

            TimeZone timeZone = SettingsUtils.getPersonTimeZone(personLocalId);
            if (TextUtils.isEmpty(startQuery) || TextUtils.isEmpty(endQuery)) {
                output = new StaleRefs();
            } else {
                String defaultStartQuery = DateUtils.formatYMD(AdherenceEventsConnector.getDefaultStartQueryTime(timeZone));
                String defaultEndQuery = DateUtils.formatYMD(AdherenceEventsConnector.getDefaultEndQueryTime(timeZone));
                // The match is a plain string comparison, so a range with the default dates but
                // other formatting takes the range branch.
                boolean isDefaultTimeSpanQuery = TextUtils.equals(startQuery, defaultStartQuery) && TextUtils.equals(endQuery, defaultEndQuery);
                if (isDefaultTimeSpanQuery) {
                    output = ContentProcessor.getStaleRefs(content, AdherenceEvent.class, "person_local_id", personLocalId);
                } else {
                    output = ContentProcessor.getStaleRefsWithinRange(content, AdherenceEvent.class, "person_local_id", personLocalId, "time_stamp", startQuery, "time_stamp", endQuery);
                }
            }

            return output;
        }

        /**
         * Derives candidate data points from the candidate events: it loads those events by local
         * id, collects the data point server ids in their links, and looks those points up for the
         * owner. It returns null when there are no candidate events and an empty set when they
         * link no points. Because this runs before the response is read, points of events the
         * server still returns are candidates too, and survive only if the response lists them.
         */
        public final StaleRefs getAdherenceDataPointsStaleRefs(final Content content, final StaleRefs adherenceEventsStaleRefs) {

            // Build args.
            List<SelectArg> ids = new ArrayList<SelectArg>();
            // The stale set's values are local _id keys, used here for the IN query.
            for (long staleRef : adherenceEventsStaleRefs.values()) {
                ids.add(new SelectArg(staleRef));
            }
            if (ids.isEmpty()) return null;

            List<AdherenceEvent> staleAdherenceEvents = new ArrayList<AdherenceEvent>();

            final AdherenceEventDao adherenceEventDao = (AdherenceEventDao) content.getBaseDao(AdherenceEvent.class);
            final List<AdherenceEvent> staleAdherenceEventsArg = staleAdherenceEvents;
            // Events are fetched in slices of at most 999 ids per IN query, e.g. 2000 ids give
            // queries of 999, 999 and 2 ids.
            ListProcessor.on(ids).slices(999, new ListProcessor.SliceStrategyDelegate<SelectArg>() {

                @Override
                public void apply(List<SelectArg> ids) {
                    try {
                        QueryBuilder<AdherenceEvent, Long> query = adherenceEventDao.queryBuilder();
                        query.where().in("_id", ids);

                        List<AdherenceEvent> adherenceEvents = adherenceEventDao.query(query.prepare());
                        if (adherenceEvents != null) {
                            staleAdherenceEventsArg.addAll(adherenceEvents);
                        }
                    } catch (SQLException e) {
                        // A failed slice is reported and skipped, so its events' data points are
                        // not marked stale.
                        CareDroidBugReport.report("Failed to retrieve adherence events slice", e);
                    }
                }
            });

            // Build staleRefs.
            ArrayList<String> staleAdherenceDataPointsIds = new ArrayList<String>();
            for (AdherenceEvent adherenceEvent : staleAdherenceEvents) {

                // Events without links, or links without a data point list, add nothing.
                AdherenceEvent.AdherenceDataPointsLinks links = adherenceEvent.mLinks;
                if (links != null) {
                    List<String> adherenceDataPointsIds = links.mAdherenceDataPoints;
                    if (adherenceDataPointsIds != null) {
                        staleAdherenceDataPointsIds.addAll(adherenceDataPointsIds);
                    }
                }
            }

            // Return early if the list is empty.
            if (staleAdherenceDataPointsIds.isEmpty()) return new StaleRefs();

            final long personLocalId = mOwnerId;
            StaleRefs staleAdherenceDataPointsRefs;

            // Process sublists and concatenate.
            if (staleAdherenceDataPointsIds.size() > 999) {
                staleAdherenceDataPointsRefs = new StaleRefs();
                for (int index = 0; index < staleAdherenceDataPointsIds.size(); index += 999) {
                    StaleRefs subStaleAdherenceDataPointsRefs = ContentProcessor.getStaleRefsInCollectionSafe(content,
                            AdherenceDataPoint.class,
                            "person_local_id",
                            personLocalId,
                            "id",
                            staleAdherenceDataPointsIds.subList(index, Math.min(index + 999, staleAdherenceDataPointsIds.size())));
                    staleAdherenceDataPointsRefs.concatenate(subStaleAdherenceDataPointsRefs);
                }
            } else {
                staleAdherenceDataPointsRefs = ContentProcessor.getStaleRefsInCollectionSafe(content,
                        AdherenceDataPoint.class,
                        "person_local_id",
                        personLocalId,
                        "id",
                        staleAdherenceDataPointsIds);
            }

            return staleAdherenceDataPointsRefs;
        }

        /**
         * Stores every event in the array under the owner and removes its server id from the stale
         * set, so only events missing from the response remain for deletion. A null stale set is
         * tolerated.
         */
        public final void handleAdherenceEvents(final Content content,
                                                final JsonReader jsonReader,
                                                final Gson gson,
                                                final StaleRefs adherenceEventsStaleRefs) throws IOException, SQLException {

            // Retrieve basedao responsible.
            AdherenceEventDao baseDao = (AdherenceEventDao) content.getBaseDao(AdherenceEvent.class);

            // Handle adherence events
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                AdherenceEvent adherenceEvent = gson.fromJson(jsonReader, AdherenceEvent.class);
                adherenceEvent.mPersonLocalId = mOwnerId;

                ContentProcessor.handle(baseDao, adherenceEvent, mBackReferenceId);

                if (adherenceEventsStaleRefs != null) adherenceEventsStaleRefs.remove(adherenceEvent.getId());
            }
            jsonReader.endArray();
        }

        /**
         * Works like handleAdherenceEvents, but a cached point that isEditing() is left untouched
         * so local edits are not overwritten; it is still removed from the stale set, so it is not
         * deleted either.
         */
        public final void handleAdherenceDataPoints(final Content content,
                                                    final JsonReader jsonReader,
                                                    final Gson gson,
                                                    final StaleRefs adherenceDataPointsStaleRefs) throws IOException, SQLException {

            // Retrieve basedao responsible.
            AdherenceDataPointDao baseDao = (AdherenceDataPointDao) content.getBaseDao(AdherenceDataPoint.class);

            // Handle adherence data points.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                AdherenceDataPoint adherenceDataPoint = gson.fromJson(jsonReader, AdherenceDataPoint.class);

                adherenceDataPoint.mPersonLocalId = mOwnerId;
                // Previous status starts equal to the server status for each stored point.
                adherenceDataPoint.mPreviousStatus = adherenceDataPoint.mStatus;

                // Preserve entities that are being edited.
                BaseCachedModel daoEntity = ContentProcessor.isExists(baseDao, adherenceDataPoint, null);
                boolean isEditing = daoEntity != null && daoEntity.isEditing();
                if (!isEditing) {
                    ContentProcessor.handle(baseDao, adherenceDataPoint, mBackReferenceId);
                }

                if (adherenceDataPointsStaleRefs != null) adherenceDataPointsStaleRefs.remove(adherenceDataPoint.getId());
            }
            jsonReader.endArray();
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) {

            // Log input.
            if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d("AdherenceEventsApi", AppHelper.newStringBuilder("request=").append(request.toString()).toString());

            JsonReader jsonReader = new JsonReader(response.mReader);
            try {
                // Retrieve factories
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Get stales.
                StaleRefs adherenceEventsStaleRefs = getAdherenceEventsStalesList(request, content, mOwnerId);

                // Get stale adherence data points.
                StaleRefs adherenceDataPointsStaleRefs = getAdherenceDataPointsStaleRefs(content, adherenceEventsStaleRefs);

                // Patterns of json items which are handled
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();

                    if (name.equals("adherence_events")) {
                        handleAdherenceEvents(content, jsonReader, gson, adherenceEventsStaleRefs);
                    } else if (name.equals("adherence_data_points")){
                        handleAdherenceDataPoints(content, jsonReader, gson, adherenceDataPointsStaleRefs);
                    } else{
                        jsonReader.skipValue();
                    }

                }
                jsonReader.endObject();

                // Clean stales.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, AdherenceEvent.class, adherenceEventsStaleRefs);
                    ContentProcessor.deleteStaleRefs(content, AdherenceDataPoint.class, adherenceDataPointsStaleRefs);
                }
            } catch (Exception e) {
                // Errors are reported and swallowed, and the reader is closed in finally.
                CareDroidBugReport.report("Failed to parse to cache", e);
            } finally {
                IOUtils.closeQuietly(jsonReader);
            }
        }

    }
}
