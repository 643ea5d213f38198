/*
 * Fetches, creates, updates and deletes beloveds over the server API, and merges the JSON replies
 * into the local OrmLite database. The static request methods build an HttpRequest, attach a
 * handler and pass it to the shared HttpExecutor. BelovedsHandler.parse then streams the reply
 * object and hands each known top-level key to its handle method, skipping any other key. For GET
 * replies, stored beloveds that the reply no longer lists are treated as stale. Those rows are
 * deleted together with dependent rows linked through person_local_id and with their entries in
 * two metadata maps. The delete helpers report failures instead of throwing, so one failing table
 * does not stop the others.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Reference;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Builder;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest.Method;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public final class BelovedsApi {

    /* ====================================================================================================================================== */
    /* HANDLER */
    /* ====================================================================================================================================== */

    public static class BelovedsHandler extends BaseJsonHandler {

        /* ==============================================================================================================================
         * CONSTRUCTOR
         * ============================================================================================================================== */

        public BelovedsHandler() {
            super(0L);
        }

        /**
         * backReferenceId is the local id of the person the request was made for. handleBeloveds
         * looks that person up to copy its own-guestbook flag onto each returned beloved, and
         * handleContacts and handleDossiers pass the id on to ContentProcessor.handle.
         */
        public BelovedsHandler(final long backReferenceId) {
            super(0L, backReferenceId);
        }

        /* ==============================================================================================================================
         * PARSE
         * ============================================================================================================================== */

        @Override
        public void parse(final Context context, final HttpRequest httpRequest, final HttpResponse httpResponse, final Content content) throws HandlerException, SQLException, IOException {
            // Request dumps are gated by the CZSync tag, so they appear only when that tag is
            // enabled at DEBUG level.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "request=" + httpRequest.toString());
            }
            final JsonReader reader = new JsonReader(httpResponse.mReader);
            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // The stale set is taken before parsing and starts with every stored beloved that
                // has a server id; handleBeloveds removes each id it receives. Example: local
                // beloveds A, B and C, and a reply listing A and C, leave only B, which the GET
                // branch below deletes.
                final StaleRefs belovedStalesList = getBelovedStalesList(content);
                reader.beginObject();
                // Each handler consumes its whole value, which leaves the reader on the next name
                // of the top-level object.
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if (name.equals("beloveds")) {
                        handleBeloveds(context, content, reader, gson, mBackReferenceId, belovedStalesList);
                    } else if (name.equals("contacts")) {
                        handleContacts(context, content, reader, gson, mBackReferenceId);
                    } else if (name.equals("dossiers")) {
                        handleDossiers(context, content, reader, gson, mBackReferenceId);
                    } else if (name.equals("helpers")) {
                        handleHelpers(context, content, reader, gson);
                    } else if (name.equals("settings")) {
                        BelovedsSettingsApi.BelovedsSettingsHandler.handleBelovedsSettings(context, content, reader, gson);
                    } else if (name.equals("caregiver_settings")) {
                        handleCaregiverSettings(context, content, reader, gson);
                    } else {
                        // Skipping unknown keys keeps the reader in step, so new server fields do
                        // not break parsing.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Stale cleanup is limited to GET replies; handlers attached to POST or PUT
                // requests parse the same keys but leave unlisted beloveds in place.
                if (httpRequest.mHttpMethod == Method.GET) {
                    // Removes the Person rows whose ids were still left in the stale set after
                    // parsing.
                    ContentProcessor.deleteStaleRefs(content, Person.class, belovedStalesList);

                    if (belovedStalesList.size() > 0) {

                        // Each entry maps a server id to a local id. The local id drives the
                        // dependent-table deletes, while the server id is the key for alarms and
                        // the metadata maps.
                        for (final Map.Entry<String, Long> entry : belovedStalesList.entrySet()) {
                            final String personId = entry.getKey();
                            final long personLocalId = entry.getValue();
                            deleteForeignRefForPerson(personLocalId, personId);
                        }

                        // Scheduling runs once after all stale beloveds have had their alarms
                        // unregistered, not once per person.
                        AlertManager.get().schedule();
                    }

                    updateReferralController(content);

                    // Observers are notified once, after the Person rows, dependents and referral
                    // cohorts have all been updated.
                    content.getBaseDao(Person.class).notifyContentChanges();
                }
            } catch (final JsonParseException e) {
                throw new HandlerException(httpRequest, "Failed to parse: BelovedsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        /* ==============================================================================================================================
         * HELPERS
         * ============================================================================================================================== */

        public static StaleRefs getBelovedStalesList(final Content content) throws SQLException {
            // Only base columns are selected because only the server id and local id are needed.
            // Rows without a server id have never been synced, so they are left out and can never
            // be deleted as stale. If the query returns null, an empty set is returned.
            final StaleRefs belovedsStales = new StaleRefs();
            final QueryBuilder<Person, Long> queryBuilder = content.getBaseDao(Person.class).queryBuilder();
            queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq("is_beloved", true).and().isNotNull("id");
            final List<Person> beloveds = content.getBaseDao(Person.class).query(queryBuilder.prepare());
            if (beloveds != null) {
                for (final Person beloved : beloveds) {
                    belovedsStales.put(beloved.getId(), beloved.getLocalId());
                }
            }
            return belovedsStales;
        }

        /**
         * toBeDeleted is changed in place: every beloved parsed here is removed from it, so the
         * caller's set ends up holding only the ids missing from the reply.
         */
        public static void handleBeloveds(final Context context, final Content content, final JsonReader reader, final Gson gson, final long backReferenceId, final StaleRefs toBeDeleted)
                throws JsonParseException, JsonIOException, IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "Starting handling beloveds");
            }
            // Clear helpers if this is the root request
            if (backReferenceId == 0) {
                // With no back reference the Helper table is emptied, and the helper rows are then
                // rebuilt from the reply. With a back reference, existing rows stay and new rows
                // are added. The table is cleared before the array is read, so a parse error part
                // way through leaves it partly filled.
                TableUtils.clearTable(EvviNexDatabaseHelper.getInstance().getConnectionSource(), Helper.class);
            }
            reader.beginArray();
            while (reader.hasNext()) {
                final PersonDao dao = (PersonDao) content.getBaseDao(Person.class);
                final Person beloved = gson.fromJson(reader, Person.class);
                // The stale query filters on is_beloved, so the flag must be set on stored rows
                // for them to be found again on the next sync.
                beloved.setIsBeloved(true);
                if (backReferenceId != 0) {
                    // The result is used without a null check, so the back-referenced person must
                    // already exist locally.
                    final Person helperForBeloved = OrmLiteUtils.queryPersonById(backReferenceId);
                    final boolean isOwnBelovedGuestbook = helperForBeloved.isOwnGuestbook();
                    beloved.setOwnGuestbook(isOwnBelovedGuestbook);
                }
                // The returned Reference carries the local id of the stored row, which links the
                // helper rows created below to this beloved.
                final Reference replyRef = ContentProcessor.handle(dao, beloved, backReferenceId);
                if (beloved.getHelpers() != null) {
                    for (final String helper : beloved.getHelpers()) {
                        // Helper rows are only ever created here, never merged, so duplicates are
                        // avoided only by the table clear done for root requests.
                        final Helper h = Helper.create(helper, beloved.getId(), replyRef.getLocalId());
                        content.getBaseDao(Helper.class).create(h);
                    }
                }
                // Marks this beloved as still present on the server so the GET cleanup keeps it.
                toBeDeleted.remove(beloved.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "End handling beloveds");
            }
        }

        /**
         * A helper is inserted only when no matching Person row exists. Existing rows are not
         * updated with the reply's values.
         */
        public static void handleHelpers(final Context context, final Content content, final JsonReader reader, final Gson gson)
                throws JsonParseException, JsonIOException, IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "Starting handling helpers");
            }
            final PersonDao dao = (PersonDao) content.getBaseDao(Person.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Person helper = gson.fromJson(reader, Person.class);
                if (ContentProcessor.isExists(dao, helper, null) == null) {
                    dao.create(helper);
                }
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "End handling helpers");
            }
        }

        public static void handleCaregiverSettings(final Context context, final Content content, final JsonReader reader, final Gson gson)
                throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "Starting to handle caregiver settings");
            }
            final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            // Each settings record is tied to a local person. Its server person id is resolved to
            // a Reference before storing, so the stored row points at the local row.
            final CareGiverSettingsDao careGiverSettingsDao = (CareGiverSettingsDao) content.getBaseDao(CareGiverSettings.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final CareGiverSettings careGiverSettings = gson.fromJson(reader, CareGiverSettings.class);

                final Reference referencingPerson = ContentProcessor.resolveParentReference(Person.class, personDao, careGiverSettings.getPersonId());

                ContentProcessor.handle(referencingPerson, careGiverSettingsDao, careGiverSettings, null);
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "End handling settings");
            }
        }

        /**
         * Contacts without a contact-for person id are parsed to advance the reader and then
         * dropped without being stored.
         */
        public static void handleContacts(final Context context, final Content content, final JsonReader reader, final Gson gson, final long backReferenceId)
                throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "Starting handling contacts");
            }
            final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            final ContactDao contactDao = (ContactDao) content.getBaseDao(Contact.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Contact contact = gson.fromJson(reader, Contact.class);
                final String contactForId = contact.getContactForPersonId();
                if (contactForId != null) {
                    // The flag is set before storing so the stored row records that it belongs to
                    // a person.
                    contact.setIsContactForPerson(true);

                    // ContentProcessor resolves contactForId to the local Person and stores the
                    // contact under the person_local_id column, using backReferenceId.
                    ContentProcessor.handle(personDao, Person.class, contactForId, contactDao, contact, "person_local_id", backReferenceId);

                    ViewGroupUtilsApi14.invalidate(contact.getPersonLocalId());
                }
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "End handling contacts");
            }
        }

        /**
         * Unlike contacts, every dossier in the array is passed on for storage. Its person id is
         * resolved to a local Person and stored under person_local_id.
         */
        public static void handleDossiers(final Context context, final Content content, final JsonReader reader, final Gson gson, final long backReferenceId)
                throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "Starting handling dossiers");
            }
            final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            final DossierDao dossierDao = (DossierDao) content.getBaseDao(Dossier.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Dossier dossier = gson.fromJson(reader, Dossier.class);

                ContentProcessor.handle(personDao, Person.class, dossier.getPersonId(), dossierDao, dossier, "person_local_id", backReferenceId);
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("BelovedsHandler", "End handling dossiers");
            }
        }

        /**
         * The query has no is_beloved filter, so it covers every synced Person that is neither
         * dirty nor new, helpers included. Each cohort is pushed to the ReferralController
         * singleton keyed by server id.
         */
        public final void updateReferralController(Content content) throws SQLException {
            final QueryBuilder<Person, Long> queryBuilder = content.getBaseDao(Person.class).queryBuilder();
            queryBuilder.where().isNotNull("id").and().eq("is_dirty", false).and().eq("is_new", false);

            final List<Person> beloveds = queryBuilder.query();
            if (beloveds != null) {
                for (final Person beloved : beloveds) {
                    ReferralController.getInstance().updateCohort(beloved.getId(), beloved.getCohort());
                }
            }
        }
    }

    /**
     * Uploads the contact's local avatar file as a temporary upload. When the returned uuid is
     * non-empty, the contact's avatar field and temporary-upload uuid are both set to that uuid,
     * and the uuid is returned. Otherwise null is returned and the contact is unchanged.
     */
    public static String postAvatar(final Context context, final Content content, final Session session,
                                    final SyncParameters syncParameters, final Contact contact) {
        String exportUuid = null;
        try {
            final TempUploadFile tempFile = TempUploadFile.create(TempUploadFile.Kind.AVATAR_PHOTO, "image/jpeg");
            // The avatar field is read as a local file path here, before it may be overwritten
            // with the uuid below.
            final File imageFile = new File(contact.getAvatarMedium());
            final TempUploadFile fileToUpload = TempUploadApi.post(context, session, tempFile, imageFile);
            if (!TextUtils.isEmpty(fileToUpload.getUuid())) {
                exportUuid = fileToUpload.getUuid();
                contact.setTemporaryUploadUuid(exportUuid);
                contact.setAvatarMedium(exportUuid);
            }
        } catch (final Exception exception) {
            // Only server errors are recorded on the contact's REST status, with the value 10. Any
            // exception is rethrown after that.
            if (exception instanceof ServerException) {
                ContentProcessor.updateRestStatus(content, Contact.class, contact, exception, 10);
            }
            throw exception;
        }
        return exportUuid;
    }

    /* ==============================================================================================================================
     * API CALLS
     * ============================================================================================================================== */

    public static void get(final Session session) {

        // Uses the no-argument handler, so the reply goes through the GET branch of parse, which
        // runs stale cleanup and the referral update.
        final Builder httpRequestBuilder = Builder.newUri();
        httpRequestBuilder.mSession = session;
        httpRequestBuilder.mMethod = Method.GET;
        httpRequestBuilder.append("beloveds");

        final HttpRequest httpRequest = httpRequestBuilder.build();

        // Hook the request with the handler that will resolve the result of this request
        final BelovedsHandler handler = new BelovedsHandler();
        httpRequest.setHandler(handler);

        // Execute the request
        final HttpExecutor executor = HttpExecutor.getInstance();
        executor.execute(httpRequest);

    }

    /**
     * The handler carries the beloved's local id, so the reply is handled with this person as back
     * reference. The body is the beloved's own POST serialization.
     */
    public static void postSomeone(final Session session, final Person beloved) {
        final Builder httpRequestBuilder = Builder.newUri();
        httpRequestBuilder.mSession = session;
        httpRequestBuilder.mMethod = Method.POST;
        httpRequestBuilder.append("beloveds");

        final HttpRequest httpRequest = httpRequestBuilder.build();

        // Hook the request with the handler that will resolve the result of this request
        final BelovedsHandler handler = new BelovedsHandler(beloved.getLocalId());
        httpRequest.setHandler(handler);

        httpRequest.mContent = beloved.serializeBelovedForPost();

        // Execute the request
        final HttpExecutor executor = HttpExecutor.getInstance();
        executor.execute(httpRequest);
    }

    /**
     * Sends PUT to people/{id}/self_care. When performResponse is false, a VoidHandler is attached
     * and the reply is not merged into the database.
     */
    public static void selfcare(final Session session, final Person person, final boolean performResponse) {
        final Builder httpRequestBuilder = Builder.newUri();
        httpRequestBuilder.mSession = session;
        httpRequestBuilder.mMethod = Method.PUT;
        httpRequestBuilder.append("people");
        httpRequestBuilder.append(person.getId());
        httpRequestBuilder.append("self_care");

        final HttpRequest httpRequest = httpRequestBuilder.build();

        // Hook the request with the handler that will resolve the result of this request
        final BaseJsonHandler handler = !performResponse ? new VoidHandler() : new BelovedsHandler(person.getLocalId());
        httpRequest.setHandler(handler);

        // The body holds called_by only when the person has a contact with a non-empty called-by
        // value; otherwise an empty JSON object is sent.
        final JsonObject content = new JsonObject();
        if (person.getContact() != null) {
            final String calledBy = person.getContact().getCalledBy();
            if (!TextUtils.isEmpty(calledBy)) {
                content.addProperty("called_by", calledBy);
            }
        }
        httpRequest.mContent = content.toString();

        // Execute the request
        final HttpExecutor executor = HttpExecutor.getInstance();
        executor.execute(httpRequest);

    }

    /**
     * Looks up the session user's local Person by server id. If there is no local row, nothing is
     * sent and the call returns without error.
     */
    public static void postHelper(final Session session, final Invitation helperInvitation) throws SQLException {
        final BaseDao<Person> personDao = Content.get().getBaseDao(Person.class);
        final QueryBuilder<Person, Long> queryBuilder = personDao.queryBuilder();
        queryBuilder.where().eq("id", session.getPersonId());
        final Person person = queryBuilder.queryForFirst();
        if (person != null) {
            final Builder httpRequestBuilder = Builder.newUri();
            httpRequestBuilder.mSession = session;
            httpRequestBuilder.mMethod = Method.POST;
            httpRequestBuilder.append("caregiver_requests");

            final HttpRequest httpRequest = httpRequestBuilder.build();

            // Hook the request with the handler that will resolve the result of this caregiver invitation request
            final InvitationApi.InvitationHandler handler = new InvitationApi.InvitationHandler(person.getLocalId());
            httpRequest.setHandler(handler);

            httpRequest.mContent = helperInvitation.getContent();

            // Execute the request
            final HttpExecutor executor = HttpExecutor.getInstance();
            executor.execute(httpRequest);
        }
    }


    /**
     * Sends DELETE beloveds/{id} with no handler attached and removes nothing locally. The local
     * rows go when a later GET no longer lists the person and stale cleanup runs.
     */
    public static void delete(final Session session, final Person person) {
        final Builder httpRequestBuilder = Builder.newUri();
        httpRequestBuilder.mSession = session;
        httpRequestBuilder.mMethod = Method.DELETE;

        httpRequestBuilder.append("beloveds");
        httpRequestBuilder.append(person.getId());

        final HttpRequest httpRequest = httpRequestBuilder.build();
        // The server person id is also set on the request itself, outside the URI.
        httpRequest.mPersonId = person.getId();

        // Execute the request
        final HttpExecutor executor = HttpExecutor.getInstance();
        executor.execute(httpRequest);
    }

    /**
     * <p>
     * Delete all foreign models related to a given Beloved. Deletion is based on Person local Id association.
     * The beloved is also removed from the metadata maps (calendar query, medication scans status).
     * </p>
     *
     * @param personLocalId
     */
    public static void deleteForeignRefForPerson(final long personLocalId, final String beloved) {

        // Unschedule and unregister alarms
        AlertManager.get().unscheduleAndUnregisterAll(beloved, personLocalId);

        // Each delete runs and reports its failure on its own, so an error in one table does not
        // stop the deletes that follow.
        deleteRefsInForeignEntity(Note.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Todo.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Upload.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(CalendarEvent.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Medication.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(AdherenceEvent.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(AdherenceDataPoint.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(IdCard.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(SampleReminder.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Dossier.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Contact.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Invitation.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(CareGiverSettings.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(Settings.class, "person_local_id", personLocalId);
        deleteRefsInForeignEntity(ScanSessionTransfer.class, "person_local_id", personLocalId);
        // Handle models that have child entities
        deleteRefsAndChildrenInForeignEntity(InboxConversation.class, "person_local_id", personLocalId, InboxMessage.class, "conversation_local_id");
        // Each parent type links to its children through its own column name, which is passed
        // alongside the child class.
        deleteRefsAndChildrenInForeignEntity(Journal.class, "person_local_id", personLocalId, Comment.class, "journal_entry_local_id");
        deleteRefsAndChildrenInForeignEntity(Sample.class, "person_local_id", personLocalId, Measurement.class, "parent_local_id");

        // Do not forget to remove the person in metadata query maps
        final Content content = Content.get();
        // Both metadata maps are keyed by server person id, which is why the string id is used
        // here and a null id skips both updates. Parse or database errors are reported, not
        // thrown.
        try {
            final MetadataDao mdDao = (MetadataDao) content.getBaseDao(Metadata.class);
            QueryBuilder<Metadata, Long> queryBuilder = mdDao.queryBuilder();
            queryBuilder.where().eq("type", "calendar_query");
            final Metadata calendarMd = mdDao.queryForFirst(queryBuilder.prepare());
            if ((calendarMd != null) && !TextUtils.isEmpty(calendarMd.getValue())) {
                final CalendarEvent.QueryMap calendarCache = CalendarEvent.QueryMap.deserialize(calendarMd.getValue());
                if ((calendarCache != null) && (beloved != null) && calendarCache.containsKey(beloved)) {
                    calendarCache.remove(beloved);
                    calendarMd.setValue(calendarCache.serialize());
                    mdDao.update(calendarMd);
                }
            }

            // The builder is reset so the second query does not keep the first query's type
            // condition.
            queryBuilder.reset();
            queryBuilder.where().eq("type", "medication_scans_status");
            final Metadata scanStatusMd = mdDao.queryForFirst(queryBuilder.prepare());
            if ((scanStatusMd != null) && !TextUtils.isEmpty(scanStatusMd.getValue())) {
                final ScanSessionTransfer.BelovedsScanStatus scanStatus = ScanSessionTransfer.BelovedsScanStatus.deserialize(scanStatusMd.getValue());
                if ((scanStatus != null) && (beloved != null) && scanStatus.containsKey(beloved)) {
                    scanStatus.remove(beloved);
                    scanStatusMd.setValue(scanStatus.serialize());
                    mdDao.update(scanStatusMd);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to update metadata in case of a stales beloved", e);
        }

    }

    /**
     * Issues a single DELETE ... WHERE column = value. Errors are reported through the bug report
     * and swallowed, so callers continue.
     */
    public static <T extends BaseCachedModel> void deleteRefsInForeignEntity(Class<T> modelClass, String foreignRefColumnName, Object foreignRefLocalId) {
        try {
            final BaseDao<T> modelDao = Content.get().getBaseDao(modelClass);
            final DeleteBuilder<T, Long> modelDeleteBuilder = modelDao.deleteBuilder();
            modelDeleteBuilder.where().eq(foreignRefColumnName, foreignRefLocalId);
            modelDao.delete(modelDeleteBuilder.prepare());
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to delete refs in foreign entity", e);
        }
    }

    /**
     * Children are deleted first, through a subquery that selects parent _id values. If the
     * parents went first, the subquery would match nothing and the children would be left behind.
     * Example: if person 12 owns conversations 4 and 9, messages with conversation_local_id in (4,
     * 9) are deleted, then both conversations.
     */
    public static <T extends BaseCachedModel, U extends BaseCachedModel> void deleteRefsAndChildrenInForeignEntity(Class<T> parentModel, String parentForeignRefColumnName,
                                                                                                                  Object parentForeignRefLocalId, Class<U> childModel,
                                                                                                                  String childLocalIdColName) {
        try {
            final BaseDao<T> parentDao = Content.get().getBaseDao(parentModel);
            final BaseDao<U> childDao = Content.get().getBaseDao(childModel);

            final QueryBuilder<T, Long> parentQueryBuilder = parentDao.queryBuilder();
            parentQueryBuilder.selectColumns("_id");
            parentQueryBuilder.where().eq(parentForeignRefColumnName, parentForeignRefLocalId);
            final DeleteBuilder<U, Long> childDeleteBuilder = childDao.deleteBuilder();
            childDeleteBuilder.where().in(childLocalIdColName, parentQueryBuilder);
            childDao.delete(childDeleteBuilder.prepare());

            final DeleteBuilder<T, Long> parentDeleteBuilder = parentDao.deleteBuilder();
            parentDeleteBuilder.where().eq(parentForeignRefColumnName, parentForeignRefLocalId);
            parentDao.delete(parentDeleteBuilder.prepare());

        } catch (Exception e) {
            CareDroidBugReport.report("Failed to delete parent/child refs in foreign entity", e);
        }
    }
}
