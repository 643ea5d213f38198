/*
 * Syncs a person's contacts between the server and the local database. The public get, post, put
 * and delete methods build requests under people/{person id}/contacts, attach a ContactsHandler
 * that carries the person's local id, and run them; the Context/SyncParameters overloads only cast
 * their models and forward. When the handler parses a response, it first collects the stored
 * contact ids for that person as stale candidates. It then streams the "contacts" array into the
 * database, crossing off each id it reads, and after a GET deletes whatever ids remain. All other
 * top-level keys in the response are skipped.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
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

public final class ContactsApi extends BelovedsModuleApi {

    /**
     * Parses a contacts response; mOwnerId is the local id of the person that the stored contacts
     * belong to, and mBackReferenceId is handed to ContentProcessor.handle for every stored
     * contact.
     */
    public static class ContactsHandler extends BaseJsonHandler {

        public ContactsHandler(long ownerId) {
            super(ownerId);
        }

        public ContactsHandler(long ownerId, long backReferenceId) {
            super(ownerId, backReferenceId);
        }

        /**
         * Picks the stored contacts whose person_local_id equals localId and whose
         * is_contact_for_person is false; handleContacts removes each id it reads, so what is left
         * are rows the server no longer returned.
         */
        public static ContentProcessor.StaleRefs getContactStaleIdList(final Content content, final long localId) {
            return ContentProcessor.getStaleRefsWithFilter(content, Contact.class, "person_local_id", localId,
                    "is_contact_for_person", false);
        }

        @SneakyThrows
        public static void handleContacts(final Content content, final JsonReader reader, final Gson gson,
                                          final long personLocalId, final long backRefLocalId, final ContentProcessor.StaleRefs refs) throws SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("ContactsHandler", "Starting handling contacts");
            }

            final ContactDao dao = (ContactDao) content.getBaseDao(Contact.class);
            reader.beginArray();
            while (reader.hasNext()) {
                Contact contact = gson.fromJson(reader, Contact.class);
                // Only entries with no contact-for-person id are stored, stamped with the owner
                // and flagged false so they match the filter used by getContactStaleIdList on the
                // next sync.
                if (contact.getContactForPersonId() == null) {
                    contact.setPersonLocalId(personLocalId);
                    contact.setIsContactForPerson(false);
                    ContentProcessor.handle(dao, contact, backRefLocalId);
                }
                // Every id read is crossed off, stored or not, so none of them is deleted by
                // deleteStaleRefs.
                refs.remove(contact.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("ContactsHandler", "End handling contacts");
            }
        }

        @Override
        @SneakyThrows
        public void parse(Context c, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("ContactsHandler", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }

            // Wraps the response stream; the finally block closes it whatever happens.
            JsonReader reader = new JsonReader(response.mReader);
            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // Taken before any parsing, so the list reflects the database as it was before
                // this response.
                ContentProcessor.StaleRefs contactStaleIdList = getContactStaleIdList(content, mOwnerId);

                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // skipValue consumes the whole nested value, keeping the reader aligned on the
                    // next name; comments and journal_entries are treated like any unknown key.
                    if (name.equals("comments")) {
                        reader.skipValue();
                    } else if (name.equals("journal_entries")) {
                        reader.skipValue();
                    } else if (name.equals("contacts")) {
                        handleContacts(content, reader, gson, mOwnerId, mBackReferenceId, contactStaleIdList);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Stale rows are deleted only after a GET; for POST, PUT or DELETE the list is
                // dropped, so those responses never remove other local contacts.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Contact.class, contactStaleIdList);
                }
            } catch (JsonParseException e) {
                // Parse and database failures are both wrapped with the request, so callers see a
                // single HandlerException type.
                throw new HandlerException(request, "Failed to parse: ContactsHandler", e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: ContactsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * GETs people/{id}/contacts through AppHelper.buildPersonRequest; the handler owner is the
     * person's local id, while mPersonId carries the server id. The result of
     * AppHelper.executeRequest is returned as is.
     */
    @Override
    public LinkedItems get(final Context c, final Session session, final SyncParameters parameters, final Person person) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        HttpRequest request = AppHelper.buildPersonRequest(builder, "people", person, "contacts");
        request.setHandler(new ContactsHandler(person.getLocalId()));
        request.mPersonId = person.getId();
        return AppHelper.executeRequest(request);
    }

    /**
     * Casts and forwards; a model that is not a Person fails with ClassCastException.
     */
    @Override
    public LinkedItems get(final Context c, final Session session, final SyncParameters parameters, final BaseModel model) {
        return get(c, session, parameters, (Person) model);
    }

    @Override
    public LinkedItems post(final Context c, final Session session, final SyncParameters parameters, final Person personParent, final BaseModel model) {
        return post(session, personParent, (Contact) model);
    }

    @Override
    public LinkedItems post(final Context c, final Session session, final SyncParameters parameters, final BaseModel personParent, final BaseModel model) {
        return post(session, (Person) personParent, (Contact) model);
    }

    @Override
    public void put(final Context c, final Session session, final SyncParameters parameters, final Person personParent, final BaseModel model) {
        put(session, personParent, (Contact) model);
    }

    @Override
    public void put(final Context c, final Session session, final SyncParameters parameters, final BaseModel personParent, final BaseModel model) {
        put(session, (Person) personParent, (Contact) model);
    }

    /**
     * Here model is the person and parent is the contact being deleted.
     */
    @Override
    public void delete(final Context c, final Session session, final SyncParameters parameters, final Person model, final BaseModel parent) {
        delete(session, model, (Contact) parent);
    }

    @Override
    public void delete(final Context c, final Session session, final SyncParameters parameters, final BaseModel model, final BaseModel parent) {
        delete(session, (Person) model, (Contact) parent);
    }

    /**
     * DELETEs people/{person id}/contacts/{contact id}; it runs through HttpExecutor directly, so
     * nothing is returned to the caller.
     */
    public void delete(final Session session, final Person person, final Contact model) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(person.getId());
        builder.append("contacts");
        builder.append(model.getId());
        HttpRequest request = builder.build();
        request.setHandler(new ContactsHandler(model.getPersonLocalId()));
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * POSTs the serialized contact; its local id becomes the handler's back reference, which each
     * stored contact from the response is handled with.
     */
    public LinkedItems post(final Session session, final Person person, final Contact contact) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        HttpRequest request = AppHelper.buildPersonRequest(builder, "people", person, "contacts");
        request.setHandler(new ContactsHandler(contact.getPersonLocalId(), contact.getLocalId()));
        request.mContent = contact.serializeForPost();
        request.mPersonId = person.getId();
        return AppHelper.executeRequest(request);
    }

    /**
     * Same as post, but addressed to the contact's server id and run through HttpExecutor without
     * returning LinkedItems.
     */
    public void put(final Session session, final Person person, final Contact contact) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(person.getId());
        builder.append("contacts");
        builder.append(contact.getId());
        HttpRequest request = builder.build();
        request.setHandler(new ContactsHandler(contact.getPersonLocalId(), contact.getLocalId()));
        request.mContent = contact.serializeForPost();
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }
}
