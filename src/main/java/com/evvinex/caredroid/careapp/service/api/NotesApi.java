/*
 * Keeps a person's notes in step with the server. The get, post, put and delete methods each build
 * an HTTP request under people/<person id>/notes, attach a NotesHandler and send it. The handler
 * reads the JSON response and turns each element of its "notes" array into a Note tied to the
 * owner's local id. It stores each note through ContentProcessor.handle and drops it from the
 * stale references gathered for that owner before parsing. Stale notes left over are deleted only
 * after a GET, so a POST or PUT response never removes notes that are missing from it.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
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

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public final class NotesApi extends BelovedsModuleApi
{
	public static class NotesHandler extends BaseJsonHandler
	{
		/**
		 * ownerId is the person's local id, which parse uses both to gather stale notes and to
		 * stamp each parsed note; get and delete use this form.
		 */
		public NotesHandler(long ownerId)
		{
			super(ownerId);
		}

		/**
		 * post and put pass the note's local id as backReferenceId; parse forwards it to
		 * handleNotes, which hands it to ContentProcessor.handle as the anchor.
		 */
		public NotesHandler(long ownerId, long backReferenceId)
		{
			super(ownerId, backReferenceId);
		}

		@Override
		@SneakyThrows
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("NotesHandler", "request=" + request.toString());
			}

			final JsonReader jsonReader = new JsonReader(response.mReader);
			try
			{
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// Gathers every stored note whose person_local_id equals the owner before any
				// parsing, so each note in the response can cross itself off.
				final ContentProcessor.StaleRefs stales = ContentProcessor.getStaleRefs(content, Note.class, "person_local_id", mOwnerId);

				jsonReader.beginObject();
				{
					while (jsonReader.hasNext())
					{
						final String name = jsonReader.nextName();
						if (name.equals("notes"))
						{
							handleNotes(content, jsonReader, gson, mOwnerId, mBackReferenceId, stales);
						}
						else
						{
							// Unknown top-level keys are skipped so extra response fields do not
							// break parsing.
							jsonReader.skipValue();
						}
					}
				}
				jsonReader.endObject();
				// Stale deletion is limited to GET, the only call here that reads the owner's
				// whole list; deleting after a POST or PUT would wipe every note not echoed back.
				if (request.mHttpMethod == HttpRequest.Method.GET)
				{
					ContentProcessor.deleteStaleRefs(content, Note.class, stales);
				}
			}
			catch (final JsonParseException e)
			{
				throw new HandlerException(request, "Failed to parse: NotesHandler", e);
			}
			catch (final SQLException e)
			{
				throw new HandlerException(request, "Failed to parse: NotesHandler", e);
			}
			finally
			{
				// Runs on success and on failure, so the response reader is always released.
				IOUtils.closeQuietly(jsonReader);
			}
		}

		@SneakyThrows
		public static void handleNotes(Content content, JsonReader jsonReader, Gson gson, long personId, long anchor, ContentProcessor.StaleRefs refs) throws SQLException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("NotesHandler", "Starting handling notes");
			}
			final NoteDao notesDao = (NoteDao) content.getBaseDao(Note.class);

			Note note = null;

			jsonReader.beginArray();
			{
				while (jsonReader.hasNext())
				{
					// Each array element is deserialized straight from the stream with the models
					// deserializer, without buffering the whole array.
					note = gson.fromJson(jsonReader, Note.class);

					// Finish initializing model (internal fields)
					note.setPersonLocalId(personId);

					// Processing note model
					ContentProcessor.handle(notesDao, note, anchor);

					// Removal is by server id. For example, if stored notes have ids A, B and C
					// and the response holds A and C, only B stays in refs and is deleted after a
					// GET.
					refs.remove(note.getId());
				}
			}
			jsonReader.endArray();
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("NotesHandler", "End handling notes");
			}
		}

	}

	public NotesApi()
	{}

	@Override
	public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel parent)
	{
		return get(context, session, syncParameters, (Person) parent);
	}

	@Override
	public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person parent)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		// AppHelper assembles the URI from "people", the parent person and "notes".
		final HttpRequest request = AppHelper.buildPersonRequest(builder, "people", parent, "notes");
		// The handler is keyed by the parent's local id, while mPersonId below carries the server
		// id.
		request.setHandler(new NotesHandler(parent.getLocalId()));
		request.mPersonId = parent.getId();
		return AppHelper.executeRequest(request);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel child)
	{
		// The casts throw ClassCastException if the models are not a Person and a Note.
		delete(session, person, (Note) child);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel child)
	{
		delete(session, (Person) parent, (Note) child);
	}

	public void delete(Session session, Person person, Note child)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.DELETE;
		builder.append("people");
		builder.append(person.getId());
		builder.append("notes");
		builder.append(child.getId());
		final HttpRequest request = builder.build();
		// delete only needs the owner's local id, so no back-reference is passed.
		request.setHandler(new NotesHandler(child.getPersonLocalId()));
		request.mPersonId = person.getId();
		// Unlike get and post, delete and put send through HttpExecutor directly and return no
		// LinkedItems.
		HttpExecutor.getInstance().execute(request);
	}

	@Override
	public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person parent, BaseModel child)
	{
		return post(session, parent, (Note) child);
	}

	@Override
	public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel child)
	{
		return post(session, (Person) parent, (Note) child);
	}

	public LinkedItems post(Session session, Person person, Note child)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.POST;
		final HttpRequest request = AppHelper.buildPersonRequest(builder, "people", person, "notes");
		request.setHandler(new NotesHandler(child.getPersonLocalId(), child.getLocalId()));
		// POST and PUT share the same body from serializeForPost.
		request.mContent = child.serializeForPost();
		request.mPersonId = person.getId();
		return AppHelper.executeRequest(request);
	}

	@Override
	public void put(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel child)
	{
		put(session, person, (Note) child);
	}

	@Override
	public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel child)
	{
		put(session, (Person) parent, (Note) child);
	}

	public void put(Session session, Person person, Note child)
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.PUT;
		builder.append("people");
		builder.append(person.getId());
		builder.append("notes");
		builder.append(child.getId());
		final HttpRequest request = builder.build();
		request.setHandler(new NotesHandler(child.getPersonLocalId(), child.getLocalId()));
		request.mContent = child.serializeForPost();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}
}
