/*
 * Keeps a per-person record of the calendar date range already requested, then runs the inherited
 * sync for calendar events owned by a Person. getEntity reads one shared Metadata row that maps
 * person ids to serialized date ranges, reconciles it with the range passed in sync argument slot
 * 12, and saves changes through updateMetadata before calling the base connector.
 * getDefaultMetadata supplies a window of 60 days either side of today when nothing is stored or a
 * system full sync is requested. The lifecycle hooks post start, finish and failure events for the
 * person to the event bus.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.j256.ormlite.stmt.QueryBuilder;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public class CalendarEventsConnector extends BelovedModuleConnector<Person, CalendarEvent, CalendarEventApi>
{

	/**
	 * Returned by supportedEntities: the three entity type names this connector reports.
	 */
	public static final String[] SUPPORTED_ENTITIES = new String[] { //
	"medications", "calendar_event", "reminder" };

    public CalendarEventsConnector()
    {
        // "person_local_id" is the column that ties each calendar event to its parent Person.
        super("CalendarEventsConnector", new CalendarEventApi(), "person_local_id", false);
    }

    @Override
    public void onStart(Person parentModel)
    {
		EventProvider.BUS.post(CalendarEventsSyncEvent.start(parentModel.getLocalId()));
    }

    @Override
    public void onFinish(Person parentModel)
    {
		EventProvider.BUS.post(CalendarEventsSyncEvent.finish(parentModel.getLocalId()));
    }

    @Override
    public void onFailed(Person parentModel, Exception e)
    {
        Person person = parentModel;
        // Wraps the cause in a CareAppException whose message is the fixed prefix with the person
        // appended by AppHelper, and posts it keyed by the person's local id.
        EventProvider.BUS.post(CalendarEventsSyncEvent.failed(person.getLocalId(),
				new CareAppException(AppHelper.appendModel(person,
						AppHelper.newBuilder("Error while loading the calendar events for the id=")), e)));
    }

	/**
	 * Builds a window from 60 days before today to 60 days after in the current time zone, e.g.
	 * Julian day J gives days J-60 to J+60, 121 days in all.
	 */
	public final DateRangeQuery getDefaultMetadata()
	{
		Time startOfMonthTime = ViewGroupUtilsApi14.getTimeNowCurrentTZ(true);
		Time endOfMonthTime = ViewGroupUtilsApi14.getTimeNowCurrentTZ(true);
		startOfMonthTime.setJulianDay(Calendars.getJulianDay(startOfMonthTime) - 60);
		endOfMonthTime.setJulianDay(Time.getJulianDay(endOfMonthTime.toMillis(true), endOfMonthTime.gmtoff)
				+ 60);
		// format3339(true) renders each bound as a date-only string, so the range is whole days.
		return DateRangeQuery.create(startOfMonthTime.format3339(true), endOfMonthTime.format3339(true));
	}

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, CalendarEvent cachedModel)
    {
        // Only update failures that are both server and not-found errors post the "modification
        // discarded" notice; every other update failure is dropped here.
        if (exception instanceof ServerException && exception instanceof NotFoundException)
        {
			AppHelper.postEntityGone(context.getString(R.string.module_calendar_sync_modification_discards),
					EventProvider.BUS);
        }
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, CalendarEvent cachedModel)
    {
    }

	@Override
	@SneakyThrows
	public void getEntity(Context context, Content content, Session session, SyncParameters syncParameters,
						  Person parentModel)
	{
		Person person = parentModel;
		// May be null when the caller passed no explicit range; the branches below either fill
		// this slot or leave the caller's value in place.
		String arguments = syncParameters.getArguments(12);
		if (person != null)
		{
			// A single Metadata row of type "calendar_query" serves all persons; its value is a
			// serialized QueryMap from person id to serialized DateRangeQuery.
			QueryBuilder queryBuilder = content.getBaseDao(Metadata.class).queryBuilder();
			queryBuilder.where().eq("type", "calendar_query");
			DateRangeQuery dateRangeQuery = null;
			CalendarEvent.QueryMap calendarQueryMap = new CalendarEvent.QueryMap();
			Metadata metadata = content.getBaseDao(Metadata.class).queryForFirst(queryBuilder.prepare());
			// On first use the row is created with no value so that later updateMetadata calls
			// have a stored row to update; the map stays empty.
			if (metadata == null)
			{
				metadata = Metadata.create("calendar_query");
				content.getBaseDao(Metadata.class).create(metadata);
			}
			else
			{
				calendarQueryMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
				if (calendarQueryMap.containsKey(person.getId()))
				{
					dateRangeQuery = DateRangeQuery.deserialize(calendarQueryMap.get(person.getId()));
				}
			}
			// A system full sync discards any stored range for this person and stores the default
			// window; because dateRangeQuery is then non-null, the branches below either copy it
			// into slot 12 or merge it with the caller's range.
			if (syncParameters.getStrategy() == SyncParameters.Strategy.FULL_BY_SYSTEM)
			{
				dateRangeQuery = getDefaultMetadata();
				calendarQueryMap.put(person.getId(), dateRangeQuery.serialize());
				updateMetadata(content, metadata, calendarQueryMap);
			}
			// With neither a stored range nor arguments, the default window is both stored and
			// handed to the sync through slot 12.
			if (dateRangeQuery == null && arguments == null)
			{
				// Set the default time range
				DateRangeQuery defaultDateRangeQuery = getDefaultMetadata();
				calendarQueryMap.put(person.getId(), defaultDateRangeQuery.serialize());
				updateMetadata(content, metadata, calendarQueryMap);
				syncParameters.setArguments(12, defaultDateRangeQuery.serialize());
			}
			else if (dateRangeQuery == null && arguments != null)
			{
				// Reset Metadata with predetermined query
				calendarQueryMap.put(person.getId(), arguments);
				// The caller's range is stored verbatim as this person's range; slot 12 already
				// holds it.
				updateMetadata(content, metadata, calendarQueryMap);
			}
			else if (dateRangeQuery != null && arguments == null)
			{
				// Set predetermined query arguments
				syncParameters.setArguments(12, dateRangeQuery.serialize());
			}
			else if (dateRangeQuery != null && arguments != null)
			{
				// Compare metadata with query
				DateRangeQuery argumentsDateRangeQuery = DateRangeQuery.deserialize(arguments);
				// Parses both stored bounds and requested bounds into Time values in the current
				// zone so they can be compared.
				Time metadataStartQuery = ViewGroupUtilsApi14.getTimeCurrentTZ(dateRangeQuery.getStartQuery());
				Time metadataEndQuery = ViewGroupUtilsApi14.getTimeCurrentTZ(dateRangeQuery.getEndQuery());
				Time startQuery = ViewGroupUtilsApi14.getTimeCurrentTZ(argumentsDateRangeQuery.getStartQuery());
				Time endQuery = ViewGroupUtilsApi14.getTimeCurrentTZ(argumentsDateRangeQuery.getEndQuery());

				boolean shouldUpdate = false;
				String startQueryString = dateRangeQuery.mStartQuery;
				String endQueryString = dateRangeQuery.mEndQuery;

				// The stored range is only ever widened: stored days 100..220 with request 80..200
				// becomes 80..220; a request inside the stored range changes nothing.
				if (startQuery.before(metadataStartQuery))
				{
					startQueryString = startQuery.format3339(true);
					shouldUpdate = true;
				}
				if (endQuery.after(metadataEndQuery))
				{
					endQueryString = endQuery.format3339(true);
					shouldUpdate = true;
				}
				// Metadata is written only when a bound moved; slot 12 still carries the caller's
				// range, not the merged one.
				if (shouldUpdate)
				{
					DateRangeQuery newDateRangeQuery = new DateRangeQuery(startQueryString, endQueryString);
					calendarQueryMap.put(person.getId(), newDateRangeQuery.serialize());
					updateMetadata(content, metadata, calendarQueryMap);
				}
			}
			if (Log.isLoggable("CZSync", Log.VERBOSE))
			{
				syncParameters.getArguments(12);
				String message = "Metadatas for " + person.getId() + ": " + dateRangeQuery;
				person.getId();
			}
		}
		// Runs for a null person too, in which case all metadata handling above is skipped.
		super.getEntity(context, content, session, syncParameters, person);
	}

	/**
	 * Serializes the whole map, so every person's entry in the shared row is rewritten; the row
	 * must already exist in the table.
	 */
	@SneakyThrows
	public final void updateMetadata(Content content, Metadata metadata, CalendarEvent.QueryMap anchorMap)
	{
		metadata.setValue(anchorMap.serialize());
		content.getBaseDao(Metadata.class).update(metadata);
	}

	@Override
    public String[] supportedEntities()
    {
        return SUPPORTED_ENTITIES;
    }

}
