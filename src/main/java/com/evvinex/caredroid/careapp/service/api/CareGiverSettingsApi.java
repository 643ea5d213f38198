/*
 * Syncs a person's caregiver settings with the server. get requests the list on the person's
 * caregiver_settings path, and put sends one CareGiverSettings there as a PUT body with no record
 * id in the path. Both attach a CareGiverSettingsHandler. It streams the JSON reply and hands each
 * element of the caregiver_settings array to ContentProcessor along with its parent Person lookup
 * and the handler's back reference. The stale-reference step runs only for GET replies, and unlike
 * the beloved settings handler, no alert scheduling follows.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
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

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public final class CareGiverSettingsApi extends BelovedsModuleApi
{
    /**
     * Only the caregiver_settings member of the reply object is read; every other member is
     * skipped.
     */
    public static class CareGiverSettingsHandler extends BaseJsonHandler
    {
        public CareGiverSettingsHandler(long personLocalId) {
            super(personLocalId);
        }

        @SneakyThrows
        public static void handleCareGiversSettings(Context context, Content content, JsonReader reader, Gson gson, long backReferenceId)
                throws SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CareGiverSettingsHandler", "Starting handling caregiver settings");
            }

            PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            CareGiverSettingsDao settingsDao = (CareGiverSettingsDao) content.getBaseDao(CareGiverSettings.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                CareGiverSettings settings = gson.fromJson(reader, CareGiverSettings.class);
                ContentProcessor.handle(personDao, Person.class, settings.getPersonId(), settingsDao, settings,
                        "person_local_id", backReferenceId);
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CareGiverSettingsHandler", "End handling caregiver settings");
            }
        }

        @Override
        @SneakyThrows
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CareGiverSettingsHandler", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }

            // Wrapping response.mReader means the finally block closes the response stream as
            // well.
            JsonReader reader = new JsonReader(response.mReader);
            try
            {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                reader.beginObject();
                while (reader.hasNext())
                {
                    // skipValue consumes unknown members whole so the reader stays aligned for the
                    // next name and for endObject.
                    if (reader.nextName().equals("caregiver_settings")) {
                        handleCareGiversSettings(context, content, reader, gson, mBackReferenceId);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    // The purge on GET is keyed on CareGiverSettings; with no stale references
                    // given, it deletes nothing.
                    ContentProcessor.deleteStaleRefs(content, CareGiverSettings.class, null);
                }
            } catch (JsonParseException e) {
                // Gson's JsonParseException from bad model JSON is wrapped together with the
                // request.
                throw new HandlerException(request, "Failed to parse: CareGiverSettingsHandler", e);
            } finally {
                // closeQuietly ignores an IOException from close, so it cannot mask an exception
                // from the try block.
                org.apache.commons.io.IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Requests every caregiver setting for the person. The handler is keyed on the person's local
     * id, and mPersonId holds the server id.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person person)
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;

        HttpRequest request = AppHelper.buildPersonRequest(builder, "people", person, "caregiver_settings");

        request.setHandler(new CareGiverSettingsHandler(person.getLocalId()));
        request.mPersonId = person.getId();

        return AppHelper.executeRequest(request);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel model) {
        return get(context, session, syncParameters, (Person) model);
    }

    /**
     * Unlike the beloved settings PUT, the path ends at caregiver_settings with no record id. The
     * handler owner comes from settings.getPersonLocalId(). Because the method is PUT, parse
     * stores the reply but skips the stale step.
     */
    public void put(Session session, Person person, CareGiverSettings settings)
    {
        HttpRequest.Builder uri = HttpRequest.Builder.newUri();
        uri.mSession = session;
        uri.mMethod = HttpRequest.Method.PUT;
        uri.append("people");
        uri.append(person.getId());
        uri.append("caregiver_settings");

        HttpRequest request = uri.build();
        request.setHandler(new CareGiverSettingsHandler(settings.getPersonLocalId()));
        request.mContent = settings.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Casts and forwards. A model that is not CareGiverSettings, or a parent that is not a Person
     * in the next overload, raises ClassCastException.
     */
    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person person, BaseModel model) {
        put(session, person, (CareGiverSettings) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel model) {
        put(session, (Person) parent, (CareGiverSettings) model);
    }
}
