/*
 * Reads and updates one person's profile. get and put both target people/<server id>/profile and
 * attach a ProfileHandler keyed by the person's local id; put also sends serializePersonForPost as
 * the body. The handler walks the response object and routes "people", "contacts", "dossiers" and
 * "settings" to their handlers, skipping any other key. It collects no stale references, so
 * nothing is deleted. For a non-zero id, handlePeople copies fields from the stored person onto
 * each fetched person before ContentProcessor.handle, so the server payload does not overwrite
 * them.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import lombok.SneakyThrows;

public final class ProfileApi
{
	public static class ProfileHandler extends BelovedsApi.BelovedsHandler
	{
		public ProfileHandler(long ownerId)
		{
			super(ownerId);
		}

		@SneakyThrows
		public static void handlePeople(Context context, Content content, JsonReader jsonReader, Gson gson, long personId, ContentProcessor.StaleRefs stales) throws SQLException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("ProfileHandler", "Starting handling beloveds");
			}
			final PersonDao beloveds = (PersonDao) content.getBaseDao(Person.class);

			Person beloved = null;

			jsonReader.beginArray();
			{
				while (jsonReader.hasNext())
				{
					beloved = gson.fromJson(jsonReader, Person.class);
					// Finish initializing model (internal fields)
					if (personId != 0)
					{
						// Looks up the stored person by the id passed in, so the fields copied
						// below come from the local copy rather than the response.
						final Person sync = OrmLiteUtils.queryPersonById(personId);
						// Save fields for updates
						beloved.setIsBeloved(sync.isBeloved());
						beloved.setModuleSettings(sync.getModuleSettings());
						beloved.setOwnGuestbook(sync.isOwnGuestbook());
						beloved.setCanDelete(sync.canDelete());
						beloved.setIsPatient(sync.isPatient());
						beloved.setLinks(sync.getLinks());
					}
					// Processing beloved model
					ContentProcessor.handle(beloveds, beloved, personId);

					// Needed because parse passes null, as profile responses are never used to
					// delete people.
					if (stales != null)
					{
						stales.remove(beloved.getId());
					}
				}
			}
			jsonReader.endArray();
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("ProfileHandler", "End handling beloveds");
			}
		}

		@Override
		@SneakyThrows
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, SQLException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("ProfileHandler", "request=" + request.toString());
			}

			final JsonReader jsonReader = new JsonReader(response.mReader);
			try
			{
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();

				jsonReader.beginObject();
				{
					while (jsonReader.hasNext())
					{
						final String name = jsonReader.nextName();
						if (name.equals("people"))
						{
							// mBackReferenceId serves as the person id for people, contacts and
							// dossiers alike.
							handlePeople(context, content, jsonReader, gson, mBackReferenceId, null);
						}
						else if (name.equals("contacts"))
						{
							handleContacts(context, content, jsonReader, gson, mBackReferenceId);
						}
						else if (name.equals("dossiers"))
						{
							handleDossiers(context, content, jsonReader, gson, mBackReferenceId);
						}
						else if (name.equals("settings"))
						{
							// Settings are delegated to the beloveds settings handler and take no
							// person id.
							BelovedsSettingsApi.BelovedsSettingsHandler.handleBelovedsSettings(context, content, jsonReader, gson);
						}
						else
						{
							jsonReader.skipValue();
						}
					}
				}
				jsonReader.endObject();
			}
			catch (final JsonParseException e)
			{
				throw new HandlerException(request, "Failed to parse: ProfileHandler", e);
			}
			finally
			{
				IOUtils.closeQuietly(jsonReader);
			}
		}
	}

	public static void get(Context context, Session session, Person person)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("people");
		builder.append(person.getId());
		builder.append("profile");
		final HttpRequest request = builder.build();
		// The handler is keyed by the local id, while mPersonId below carries the server id.
		final ProfileHandler handler = new ProfileHandler(person.getLocalId());
		request.setHandler(handler);
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	public static void put(Context context, Session session, Person person)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.PUT;
		builder.append("people");
		builder.append(person.getId());
		builder.append("profile");
		final HttpRequest request = builder.build();
		final ProfileHandler handler = new ProfileHandler(person.getLocalId());
		request.setHandler(handler);
		// put's body comes from serializePersonForPost, and the same ProfileHandler parses the
		// response.
		request.mContent = person.serializePersonForPost();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}
}
