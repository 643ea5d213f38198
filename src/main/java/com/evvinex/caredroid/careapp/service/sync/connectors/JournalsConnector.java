/*
 * Syncs a person's journal entries and, after that, the comments under each entry. The class plugs
 * into the base person-module connector through hooks. The start, finish and failed hooks post
 * JournalsSyncEvent messages on the event bus. postEntity uploads a photo before posting the
 * entry. deleteEntity also removes the local photo file and the entry's comments. Post failures
 * are thrown on to the caller, while put failures are dropped. sync hands every eligible journal
 * to one shared CommentsConnector.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.service.api.JournalApi;
import com.evvinex.caredroid.careapp.service.api.TempUploadApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;

import app.helpers.AppHelper;
import lombok.SneakyThrows;

public class JournalsConnector extends BelovedModuleConnector<Person, Journal, JournalApi> {

    /**
     * Entity names returned by supportedEntities. The list covers journal entries and also their
     * comments, which this class syncs through mCommentsConnector.
     */
    public static final String[] SUPPORTED_ENTITIES = {"comment", "journal_entry"};

    /**
     * A single comments connector is created per journals connector and reused for every journal
     * in sync, so any state it holds is shared across those calls.
     */
    public final CommentsConnector mCommentsConnector = new CommentsConnector();

    public JournalsConnector() {
        // Passes the connector name, the journal API and person_local_id, the same column sync
        // uses to link journals to their person.
        super("JournalsConnector", new JournalApi(), "person_local_id", false);
    }

    @Override
    public void broadcastPostException(final Context context,
                                       final Content content,
                                       final Exception e,
                                       final Journal journal) {
        // The failure is passed on to the caller.
        throw JournalsConnector.<RuntimeException>rethrowUnchecked(e);
    }

    @Override
    public void broadcastPutException(final Context context,
                                      final Content content,
                                      final Exception e,
                                      final Journal journal) {

    }

    @Override
    @SneakyThrows
    public void deleteEntity(Context context, Content content, Person parent, Journal element) {
        final Person person = parent;
        // The base deletion runs first; with SneakyThrows a failure there propagates, and the
        // photo file and comments below are then left untouched.
        super.deleteEntity(context, content, person, element);
        element.deleteTempFile(context, element.getPhotoFullUrl());
        final DeleteBuilder<Comment, Long> deleteBuilder = Content.get().getBaseDao(Comment.class).deleteBuilder();
        // Comments are matched by the entry's local id, so every comment stored under this entry
        // is removed in one delete statement.
        deleteBuilder.where().eq("journal_entry_local_id", element.getLocalId());
        deleteBuilder.delete();
    }

    @Override
    public void onFailed(Person parent, Exception e) {
        final Person person = parent;
        EventProvider.BUS.post(JournalsSyncEvent.failed(person.getLocalId(),
                new CareAppException(
                        AppHelper.appendLocalId(person,
                                AppHelper.newStringBuilder("Error while loading the journals for the id=")),
                                e)));
    }

    @Override
    public void onFinish(Person parent) {
        final Person person = parent;
        EventProvider.BUS.post(JournalsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(Person parent) {
        final Person person = parent;
        EventProvider.BUS.post(JournalsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void postEntity(final Context context,
                           final Content content,
                           final Session session,
                           final SyncParameters syncParameters,
                           final Person parent,
                           final Journal journal) {
        final Person person = parent;
        String filePath = journal.getPhotoFullUrl();
        // A null or empty photo path skips the upload and posts the entry directly in the else
        // branch.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                // First try to upload image.
                File imgFile = new File(filePath);
                TempUploadFile tempUploadFile =
                        TempUploadFile.create(TempUploadFile.Kind.JOURNAL_PHOTO, "image/jpeg");
                tempUploadFile =
                        TempUploadApi.post(context, session, tempUploadFile, imgFile);
                // The upload uuid is set only when the server returned one; otherwise the entry is
                // not posted, keeping the photo for the next attempt.
                if (!TextUtils.isEmpty(tempUploadFile.getUuid())) {
                    journal.setPhotoTemporaryUploadUuid(tempUploadFile.getUuid());
                } else {
                    return;
                }
            } catch (Exception e) {
                // Only server errors are written to the journal's REST status; any other upload
                // failure returns without posting and without recording a status.
                if (e instanceof ServerException) {
                    ContentProcessor.updateRestStatus(content, Journal.class, journal, e, 10);
                }
                return;
            }
            // The entry is posted carrying the upload uuid, and the local photo is deleted only
            // after this call returns.
            super.postEntity(context, content, session, syncParameters, person, journal);
            journal.deleteTempFile(context, filePath);
        } else {
            super.postEntity(context, content, session, syncParameters, person, journal);
        }
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    @SneakyThrows
    public void sync(Context context, Content content, Session session, SyncParameters parameters, Object entity, SyncResult syncResult) {
        // Journals are synced through the base class before the comment pass queries the database
        // for them.
        super.sync(context, content, session, parameters, entity, syncResult);
        final Person person = (Person) entity;
        final JournalDao journalDao = (JournalDao) content.getBaseDao(Journal.class);
        // Selects journals of this person that have a server id and are not draft, deleted, being
        // edited or new. For example, a journal with an id but is_new true gets no comment sync.
        final Where<Journal, Long>  // matching journals from the database
                enabledJournalsWhereClause = journalDao.queryBuilder().where().eq("person_local_id", person.getLocalId())
                .and().eq("is_draft", false)
                .and().eq("is_deleted", false)
                .and().eq("is_editing", false)
                .and().eq("is_new", false)
                .and().isNotNull("id");
        // query() loads all matching rows into a list first, and each journal is then synced in
        // turn with the same SyncResult.
        for (Journal journal : enabledJournalsWhereClause.query()) {
            mCommentsConnector.sync(context, content, session, parameters, journal, syncResult);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so thrown leaves unchanged. The RuntimeException
        // return type lets callers write throw before the call.
        throw (T) thrown;
    }

}
