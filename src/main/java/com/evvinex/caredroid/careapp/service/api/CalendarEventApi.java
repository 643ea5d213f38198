/*
 * Syncs a person's calendar events with the server over GET, POST, PUT and DELETE. Each request
 * carries a CalendarEventsHandler. The handler binds the whole reply to
 * CalendarEventsContract.Response, stores every event for its owner, and collects any medications
 * in its own LinkedItems. For a date-range GET, the handler reads back the query strings that get
 * put on the request and uses them to list local events in that window. Events the reply did not
 * return are then passed to ContentProcessor.deleteStaleRefs. The handler's flag can switch that
 * step off, and the API's flag reaches only the single-event get.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.CalendarEventsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.sql.SQLException;
import java.util.List;

import app.helpers.AppHelper;

public final class CalendarEventApi extends BelovedsModuleApi
{
    /**
     * mHandleStalesRef gates the stale step on GET replies. mLinkedItems is filled during parse
     * and read by the caller afterwards, as post does.
     */
    public static class CalendarEventsHandler extends BaseJsonHandler
    {
        public final boolean mHandleStalesRef;

        /**
         * Holds the reply's medications under Medication.class. It stays empty when the reply
         * lists none.
         */
        public LinkedItems mLinkedItems = new LinkedItems();

        /**
         * This constructor and the backCallId one leave the stale step on. Only the boolean form
         * can turn it off.
         */
        public CalendarEventsHandler(long personLocalId) {
            super(personLocalId);
            mHandleStalesRef = true;
        }

        public CalendarEventsHandler(long personLocalId, boolean handleStalesRef) {
            super(personLocalId);
            mHandleStalesRef = handleStalesRef;
        }

        /**
         * post and put pass the sent event's local id here as backCallId, which goes to the base
         * handler along with the owner.
         */
        public CalendarEventsHandler(long personLocalId, long backCallId) {
            super(personLocalId, backCallId);
            mHandleStalesRef = true;
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CalendarEventsHandler", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }

            final JsonReader reader = new JsonReader(response.mReader);
            try
            {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // Unlike the settings handlers, the whole body is bound in one fromJson call, so
                // the full reply is read before anything is stored.
                final CalendarEventsContract.Response calendarEventResponse = gson.fromJson(reader,
                        CalendarEventsContract.Response.class);
                // The stale list is built before the loop so that each returned event can be
                // struck from it as it is stored.
                final ContentProcessor.StaleRefs staleRefs = getCalendarEventsStalesList(request, content, mOwnerId);

                final List<CalendarEvent> calendarEvents = calendarEventResponse.getCalendarEvents();
                final List<Medication> medications = calendarEventResponse.getMedicationList();

                final CalendarEventDao daoCalendarEvents = (CalendarEventDao) content.getBaseDao(CalendarEvent.class);
                for (CalendarEvent calendarEvent : calendarEvents)
                {
                    // Each event is tied to the handler's owner whatever person the JSON names.
                    // Its responsible-person-changed flag is saved as false regardless of the
                    // reply.
                    calendarEvent.setPersonLocalId(mOwnerId);
                    calendarEvent.setResponsiblePersonChanged(false);
                    ContentProcessor.handle(daoCalendarEvents, calendarEvent, mBackReferenceId);
                    // Removing each returned id leaves only the window's events the server did not
                    // send. Example: if local events A, B and C overlap the window and the reply
                    // holds A and C, only B remains for deleteStaleRefs.
                    if(staleRefs != null)
                        staleRefs.remove(calendarEvent.getId());
                }
                // Medications are handed back to the caller, not stored here. A null or empty list
                // leaves mLinkedItems empty.
                if (medications != null && !medications.isEmpty()) {
                    mLinkedItems.put(Medication.class, medications);
                }

                // PUT, POST and DELETE replies never reach deleteStaleRefs. A handler built with
                // handleStalesRef false skips it on GET too.
                if ((request.mHttpMethod == HttpRequest.Method.GET) && mHandleStalesRef) {
                    ContentProcessor.deleteStaleRefs(content, CalendarEvent.class, staleRefs);
                }
            }
            catch (JsonParseException e) {
                // Malformed JSON and database errors are wrapped the same way with the request,
                // and the reader is still closed in finally.
                throw new HandlerException(request, "Failed to parse: CalendarEventsHandler", e);
            }
            catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: CalendarEventsHandler", e);
            }
            finally {
                org.apache.commons.io.IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Returns the owner's local calendar events that overlap the request's
         * start_query/end_query window. Returns an empty StaleRefs when either parameter is
         * missing or empty.
         */
        public static ContentProcessor.StaleRefs getCalendarEventsStalesList(HttpRequest request, Content bulkContent, long personLocalId)
        {
            String startQuery = request.mQueryParams.get("start_query");
            String endQuery = request.mQueryParams.get("end_query");
            ContentProcessor.StaleRefs staleRefs;
            // Both ends are needed to form the window, so a single bound alone falls back to an
            // empty list rather than an open-ended query.
            if (!TextUtils.isEmpty(startQuery) && !TextUtils.isEmpty(endQuery))
            {
                long startTime = ViewGroupUtilsApi14.getTimeCurrentTZ(startQuery).toMillis(true);
                long endTime = ViewGroupUtilsApi14.getTimeCurrentTZ(endQuery).toMillis(true);
                // Events overlapping the range: ending after its start and starting before its end
                staleRefs = ContentProcessor.getStaleRefsWithinRange(bulkContent, CalendarEvent.class,
                        "person_local_id", personLocalId,
                        "end_millis", startTime, "start_millis", endTime);
            } else {
                staleRefs = new ContentProcessor.StaleRefs();
            }
            return staleRefs;
        }
    }

    /**
     * Used only by get(Session, Person, String). The date-range get always builds a handler with
     * the stale step on.
     */
    public final boolean mHandleStalesRef;

    public CalendarEventApi() {
        mHandleStalesRef = true;
    }

    public CalendarEventApi(boolean handleStales) {
        mHandleStalesRef = handleStales;
    }

    /**
     * Fetches the person's events within a date range. The start and end strings go into
     * mQueryParams both to be sent and so that the handler's getCalendarEventsStalesList can read
     * back the same window.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person person)
    {
        HttpRequest.Builder uri = HttpRequest.Builder.newUri();
        uri.mSession = session;
        uri.mMethod = HttpRequest.Method.GET;

        final HttpRequest request = AppHelper.buildPersonRequest(uri, "people", person, "calendar_events");
        // Argument slot 12 holds the serialized date range
        DateRangeQuery rangeArgument = DateRangeQuery.deserialize(syncParameters.getArguments(12));
        request.mQueryParams.put("start_query", rangeArgument.getStartQuery());
        request.mQueryParams.put("end_query", rangeArgument.getEndQuery());

        request.setHandler(new CalendarEventsHandler(person.getLocalId()));
        request.mPersonId = person.getId();

        return AppHelper.executeRequest(request);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel model)
    {
        return get(context, session, syncParameters, (Person) model);
    }


    /**
     * Fetches one event by server id. This method puts no start_query or end_query, so the
     * handler's stale list is empty. The stale step, even when enabled by mHandleStalesRef, is
     * then given an empty set.
     */
    public LinkedItems get(Session session, Person person, String calendarEventId)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("people");
        builder.append(person.getId());
        builder.append("calendar_events");
        builder.append(calendarEventId);

        HttpRequest request = builder.build();
        request.setHandler(new CalendarEventsHandler(person.getLocalId(), mHandleStalesRef));
        request.mPersonId = person.getId();

        return AppHelper.executeRequest(request);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
        return post(session, person, (CalendarEvent) model);
    }

    /**
     * These overloads only cast and forward. A parent that is not a Person, or a model that is not
     * a CalendarEvent, raises ClassCastException.
     */
    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model) {
        return post(session, (Person) parent, (CalendarEvent) model);
    }

    /**
     * Creates a new CalendarEvent & handles its answer
     */
    public LinkedItems post(Session session, Person person, CalendarEvent calendarEvent)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("people");
        builder.append(person.getId());
        builder.append("calendar_events");

        HttpRequest request = builder.build();

        // The handler is kept in a local so that its mLinkedItems, filled with any returned
        // medications while the reply is parsed, can be returned. The event's local id goes in as
        // backCallId.
        CalendarEventsHandler handler = new CalendarEventsHandler(calendarEvent.getPersonLocalId(),
                calendarEvent.getLocalId());
        request.setHandler(handler);
        request.mContent = calendarEvent.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
        // The returned LinkedItems is the handler's own instance, not a value from the executor.
        return handler.mLinkedItems;
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
        put(session, person, (CalendarEvent) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model) {
        put(session, (Person) parent, (CalendarEvent) model);
    }

    /**
     * Updates a CalendarEvent & handles its answer
     */
    public void put(Session session, Person person, CalendarEvent calendarEvent)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(person.getId());
        builder.append("calendar_events");
        builder.append(calendarEvent.getId());

        HttpRequest request = builder.build();
        // As in post, the handler gets the event's owner and local id, so the reply is handled
        // with the updated event as back reference.
        request.setHandler(new CalendarEventsHandler(calendarEvent.getPersonLocalId(), calendarEvent.getLocalId()));
        request.mContent = calendarEvent.serializeForPost();

        final String recurrentAction = calendarEvent.getRecurrentEventAction();
        // update_all=true is added only when the event's recurrent action is exactly update_all.
        // Any other action, or none, sends the PUT without it.
        if(!TextUtils.isEmpty(recurrentAction) && "update_all".equals(recurrentAction))
            request.mQueryParams.put("update_all", "true");

        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
        delete(session, person, (CalendarEvent) model);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model) {
        delete(session, (Person) parent, (CalendarEvent) model);
    }


    public void delete(Session session, Person person, CalendarEvent calendarEvent)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(person.getId());
        builder.append("calendar_events");
        builder.append(calendarEvent.getId());

        HttpRequest request = builder.build();
        // Unlike post and put, the DELETE handler is built from the owner alone, with no back
        // reference id.
        request.setHandler(new CalendarEventsHandler(calendarEvent.getPersonLocalId()));

        final String recurrentAction = calendarEvent.getRecurrentEventAction();
        // delete_all=true is added only for the delete_all action. Calling equals on the literal
        // tolerates a null action.
        if("delete_all".equals(recurrentAction))
            request.mQueryParams.put("delete_all", "true");

        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }
}
