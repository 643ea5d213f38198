/*
 * Syncs a person's sample reminders with the server under people/{id}/sample_reminders. get and
 * post both go through SampleRemindersHandler, which deserializes the whole response into a
 * SampleRemindersContract.Response and writes each reminder to the cache for the owner. On a GET,
 * cached reminders of that person missing from the response have their alarms unregistered and are
 * then deleted. Each parse that completes then pushes the total reminder count to analytics.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.SampleRemindersContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

public class SampleRemindersApi extends BelovedsModuleApi {

	/**
	 * Sets no handler, so nothing from this response is parsed into the cache here.
	 */
	public void delete(final Session session, final Person person, final SampleReminder sampleReminder) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.DELETE;
		requestBuilder.append("people");
		requestBuilder.append(person.getId());
		requestBuilder.append("sample_reminders");
		requestBuilder.append(sampleReminder.getId());
		HttpRequest request = requestBuilder.build();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	/**
	 * The handler carries the model's local id as back reference, and parse passes it to
	 * ContentProcessor.handle for each returned reminder.
	 */
	public LinkedItems post(final Session session, final Person person, final SampleReminder model) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.POST;
		final HttpRequest request = AppHelper.buildPersonRequest(requestBuilder, "people", person, "sample_reminders");
		request.setHandler(new SampleRemindersHandler(person.getLocalId(), model.getLocalId()));
		request.mContent = model.serializeForPost();
		request.mPersonId = person.getId();
		return AppHelper.executeRequest(request);
	}

	/**
	 * The casts throw ClassCastException for any other model types.
	 */
	@Override
	public void delete(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel person, final BaseModel sampleReminder) {
		delete(session, (Person) person, (SampleReminder) sampleReminder);
	}

	@Override
	public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel person) {
		return get(context, session, syncParameters, (Person) person);
	}

	/**
	 * Passes no back reference to the handler, unlike post, and returns the result of
	 * AppHelper.executeRequest.
	 */
	@Override
	public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final Person person) {
		HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
		requestBuilder.mSession = session;
		requestBuilder.mMethod = HttpRequest.Method.GET;
		final HttpRequest request = AppHelper.buildPersonRequest(requestBuilder, "people", person, "sample_reminders");
		request.setHandler(new SampleRemindersHandler(person.getLocalId()));
		request.mPersonId = person.getId();
		return AppHelper.executeRequest(request);
	}

	@Override
	public LinkedItems post(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel person, final BaseModel model) {
		return post(session, (Person) person, (SampleReminder) model);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
		delete(session, person, (SampleReminder) model);
	}

	@Override
	public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
		return post(session, person, (SampleReminder) model);
	}

	public static class SampleRemindersHandler extends BaseJsonHandler {

		public SampleRemindersHandler(final long ownerId) {
			super(ownerId);
		}

		public SampleRemindersHandler(final long ownerId, final long backReferenceId) {
			super(ownerId, backReferenceId);
		}

		@Override
		public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException {
			// Logs the request only when debug logging is enabled for the CZSync tag.
			if (Log.isLoggable("CZSync", Log.DEBUG)) Log.d("CZSync", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
			final JsonReader reader = new JsonReader(response.mReader);
			try {
				final long ownerId = mOwnerId;
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// Starts with every cached reminder of this person as stale; each reminder in the
				// response is struck off by server id below.
				final ContentProcessor.StaleRefs staleRefs = ContentProcessor.getStaleRefs(content, SampleReminder.class, "person_local_id", ownerId);
				final SampleReminderDao sampleReminderDao = (SampleReminderDao) content.getBaseDao(SampleReminder.class);
				SampleRemindersContract.Response sampleRemindersResponse = gson.fromJson(reader, SampleRemindersContract.Response.class);
				for (final SampleReminder sampleReminder : sampleRemindersResponse.getReminders()) {
					sampleReminder.setPersonLocalId(ownerId);
					// The same back reference id is used for every reminder in the response.
					ContentProcessor.handle(sampleReminderDao, sampleReminder, mBackReferenceId);
					staleRefs.remove(sampleReminder.getId());
				}
				// Only a GET prunes. Alarms are unregistered first, using each stale key as the
				// reminder id, and then the rows are deleted.
				if (request.mHttpMethod == HttpRequest.Method.GET) {
					if (staleRefs != null && !staleRefs.isEmpty()) {
						for (final String cachedId : staleRefs.keySet()) {
							AlarmManager.unregisterAlarm(context, SampleReminder.class, cachedId);
						}
					}
					ContentProcessor.deleteStaleRefs(content, SampleReminder.class, staleRefs);
				}
				// Runs after every parse that gets this far, whatever the HTTP method.
				trackTrackingRemindersScheduled();
			}
			catch (JsonParseException e) {
				// Parse and database failures become a HandlerException for the caller, and the
				// reader is closed quietly either way.
				throw new HandlerException(request, "Failed to parse: SampleRemindersApi", e);
			}
			catch (SQLException e) {
				throw new HandlerException(request, "Failed to parse: SampleRemindersApi", e);
			}
			finally {
				IOUtils.closeQuietly(reader);
			}
		}

		/**
		 * Counts all reminder rows in the shared Content, not just this owner's, and stores that
		 * count as an analytics people property. Any failure is ignored, so this step never fails
		 * the parse.
		 */
		public final void trackTrackingRemindersScheduled() {
			try {
				final SampleReminderDao sampleReminderDao = (SampleReminderDao) Content.get().getBaseDao(SampleReminder.class);
				final long numberOfTrackingRemindersScheduled = sampleReminderDao.countOf();

				Analytics.getInstance().setPeopleProperty("Tracking reminders scheduled", numberOfTrackingRemindersScheduled);
			}
			catch (final Exception e) {/* Ignore */}
		}
	}
}
