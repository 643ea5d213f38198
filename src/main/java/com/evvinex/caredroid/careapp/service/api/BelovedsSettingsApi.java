/*
 * Syncs a person's settings records with the server. get issues a GET on the person's settings
 * path, and put sends one Settings as a PUT body. Both attach a BelovedsSettingsHandler, which
 * streams the JSON reply and passes each settings element to ContentProcessor after resolving its
 * parent Person. The BaseModel overloads only cast and forward, so callers must pass a Person
 * parent and a Settings model. The stale-reference step runs only for GET replies, and the alert
 * schedule is refreshed once the reply has been read.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Reference;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.sql.SQLException;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public final class BelovedsSettingsApi extends BelovedsModuleApi
{
    /**
     * Reads the reply object and stores only the array under its settings key, skipping every
     * other member. The owner's local id given here goes to the base handler.
     */
    public static class BelovedsSettingsHandler extends BaseJsonHandler
    {
        public BelovedsSettingsHandler(long personLocalId) {
            super(personLocalId);
        }

        @SneakyThrows
        public static void handleBelovedsSettings(Context context, Content content, JsonReader reader, Gson gson)
                throws SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsSettingsHandler", "Starting handling settings");
            }

            // The Person DAO is needed only to find each settings row's parent from the remote
            // person id the row carries.
            PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            SettingsDao settingsDao = (SettingsDao) content.getBaseDao(Settings.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                // fromJson consumes exactly one array element, so each pass handles one settings
                // object. Settings for different people can share one array because the parent is
                // resolved per element.
                Settings settings = gson.fromJson(reader, Settings.class);
                Reference parentId = ContentProcessor.resolveParentReference(Person.class, personDao,
                        settings.getPersonId());
                ContentProcessor.handle(parentId, settingsDao, settings, null);
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsSettingsHandler", "End handling settings");
            }
        }

        @Override
        @SneakyThrows
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsSettingsHandler", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }

            // JsonReader wraps the response reader, so closing it in the finally block also closes
            // response.mReader.
            JsonReader reader = new JsonReader(response.mReader);
            try
            {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                reader.beginObject();
                while (reader.hasNext())
                {
                    // skipValue consumes an unknown member's value whole. This keeps the reader
                    // aligned for the next nextName call and lets endObject match the closing
                    // brace.
                    if (reader.nextName().equals("settings")) {
                        handleBelovedsSettings(context, content, reader, gson);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // PUT replies skip this step. No StaleRefs are passed here.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Settings.class, null);
                }
                // Reached only after the reply is fully read and stored. A parse failure jumps
                // past it, so no rescheduling happens then.
                AlertManager.get().schedule();
            }
            catch (JsonParseException e) {
                // Gson reports bad model JSON as JsonParseException. It is wrapped together with
                // the request so the failure is tied to that request.
                throw new HandlerException(request, "Failed to parse: BelovedsSettingsHandler", e);
            } finally {
                // closeQuietly ignores an IOException from close, so closing cannot replace an
                // exception already thrown from the try block.
                org.apache.commons.io.IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Requests the whole settings list for one person. The handler is keyed on the person's local
     * id, while mPersonId carries the server id. The LinkedItems come straight from
     * AppHelper.executeRequest.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person person)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;

        HttpRequest request = AppHelper.buildPersonRequest(builder, "people", person, "settings");

        request.setHandler(new BelovedsSettingsHandler(person.getLocalId()));
        request.mPersonId = person.getId();

        return AppHelper.executeRequest(request);
    }

    /**
     * Casts and forwards, so a model that is not a Person raises ClassCastException.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel model) {
        return get(context, session, syncParameters, (Person) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
        put(session, person, (Settings) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model) {
        put(session, (Person) parent, (Settings) model);
    }

    /**
     * Sends one Settings as a PUT to people/{person id}/settings/{settings id}, with the body from
     * serializeForPost. The handler's owner comes from the settings' own person local id, not from
     * person. Because the method is PUT, parse stores the reply but skips the stale step. Nothing
     * is returned.
     */
    public void put(Session session, Person person, Settings settings)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(person.getId());
        builder.append("settings");
        builder.append(settings.getId());

        HttpRequest request = builder.build();
        request.setHandler(new BelovedsSettingsHandler(settings.getPersonLocalId()));
        request.mContent = settings.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
    }
}
