/*
 * Syncs a person's journal entries and their embedded comments with the server and mirrors the
 * result into the local database. The post, delete and get methods build a request under
 * people/{person id}/journal_entries, attach a JournalsHandler and run it. The BaseModel-typed
 * overrides only cast their arguments and delegate to those methods. The handler reads the
 * response object and stores journal entries and comments through ContentProcessor. On a GET it
 * also deletes local journals and comments that the response no longer contains. Both stale lists
 * are gathered before any parsing, because parsing removes entries from the journal list as it
 * goes.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Reference;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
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

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

public final class JournalApi extends BelovedsModuleApi
{
    // Request executors

    public LinkedItems post(Session session, Person belovedModel, Journal model)
    {
        // Build request
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.POST;
        // AppHelper.buildPersonRequest receives the two path parts and the person model and
        // returns the request for that person's journal collection.
        HttpRequest httpRequest = AppHelper.buildPersonRequest(uriBuilder, "people", belovedModel, "journal_entries");
        // The journal's local id becomes the back reference, which handleJournals passes to
        // ContentProcessor.handle for each journal entry in the reply. Because this is a POST,
        // parse never deletes stale rows, so a reply holding only the new entry leaves the
        // person's other journals in place.
        httpRequest.setHandler(new JournalsHandler(model.getPersonLocalId(), model.getLocalId()));
        httpRequest.mContent = model.serializeForPost();
        httpRequest.mPersonId = belovedModel.getId();
        // Execute
        return AppHelper.executeRequest(httpRequest);
    }

    public void delete(Session session, Person belovedModel, Journal model)
    {
        // Build request
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.DELETE;
        uriBuilder.append("people");
        uriBuilder.append(belovedModel.getId());
        uriBuilder.append("journal_entries");
        uriBuilder.append(model.getId());
        HttpRequest httpRequest = uriBuilder.build();
        // Only the owner id is given. If this handler parses the DELETE reply, returned entries
        // are stored but nothing is deleted as stale, because stale deletion runs only for GET.
        httpRequest.setHandler(new JournalsHandler(model.getPersonLocalId()));
        httpRequest.mPersonId = belovedModel.getId();
        // Execute
        HttpExecutor.getInstance().execute(httpRequest);
    }

    // Get (embedded comments)

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person belovedModel)
    {
        // Build request
        HttpRequest.Builder uriBuilder = HttpRequest.Builder.newUri();
        uriBuilder.mSession = session;
        uriBuilder.mMethod = HttpRequest.Method.GET;
        HttpRequest httpRequest = AppHelper.buildPersonRequest(uriBuilder, "people", belovedModel, "journal_entries");
        // Default handler: stale handling is on and there is no back reference. After this GET,
        // every local journal of this person that the response omits is deleted, and so is every
        // comment under this person's journals that the response omits.
        httpRequest.setHandler(new JournalsHandler(belovedModel.getLocalId()));
        httpRequest.mPersonId = belovedModel.getId();
        // Execute
        return AppHelper.executeRequest(httpRequest);
    }

    // CRUD Ops

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person ownerModel, BaseModel model)
    {
        // Casts the generic model and delegates. A model of another type fails here with
        // ClassCastException before any request is built.
        delete(session, ownerModel, (Journal) model);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel ownerModel)
    {
        return get(context, session, syncParameters, (Person) ownerModel);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person ownerModel, BaseModel model)
    {
        return post(session, ownerModel, ((Journal) model));
    }

    // BelovedsModuleApi extra methods

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel belovedModel, BaseModel model)
    {
        // Same delegation as the Person-typed overload, with the owner also cast from BaseModel.
        delete(session, (Person) belovedModel, (Journal) model);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel belovedModel, BaseModel model)
    {
        return post(session, (Person) belovedModel, (Journal) model);
    }

    // Handler

    public static class JournalsHandler extends BaseJsonHandler
    {
        // Fields

        public long mCommentReferenceId = 0L;

        /**
         * When false, a GET response still stores journals and comments but nothing is deleted as
         * stale. Only the (long, boolean) constructor can set it to false.
         */
        public final boolean mHandleStalesRef;

        // Constructor

        public JournalsHandler(long ownerId)
        {
            super(ownerId);
            mHandleStalesRef = true;
        }

        public JournalsHandler(long ownerId, boolean handleStalesRef)
        {
            super(ownerId);
            mHandleStalesRef = handleStalesRef;
        }

        /**
         * parse hands the back reference to handleJournals, which uses it for every journal entry
         * in the response.
         */
        public JournalsHandler(long ownerId, long backReferenceId)
        {
            super(ownerId, backReferenceId);
            mHandleStalesRef = true;
            mCommentReferenceId = 0L;
        }

        /**
         * This is the only constructor that sets mCommentReferenceId. handleComments passes that
         * value to ContentProcessor.handle for every parsed comment; the other constructors leave
         * it at 0.
         */
        public JournalsHandler(long ownerId, long backReferenceId, long commentReferenceId)
        {
            super(ownerId, backReferenceId);
            mHandleStalesRef = true;
            mCommentReferenceId = commentReferenceId;
        }

        // Response parser

        @Override
        public void parse(Context context, HttpRequest httpRequest, HttpResponse httpResponse, Content content) throws HandlerException
        {
            // The check uses the CZSync tag, although the message is logged under the
            // JournalsHandler tag.
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("JournalsHandler", AppHelper.newStringBuilder("request=").append(httpRequest.toString()).toString());
            }
            // Open reader
            JsonReader jsonReader = new JsonReader(httpResponse.mReader);
            try
            {
                Gson parser = GsonFactory.getModelsFactoryDeserializer();
                // Build Stale List
                ContentProcessor.StaleRefs journalsStaleList = getJournalStalesList(content, mOwnerId, Journal.RelatedType.JOURNAL);
                // Built from the journals' local ids before parsing starts. It therefore covers
                // comments of every candidate journal, including journals the response still
                // contains, which handleJournals later removes from journalsStaleList.
                ContentProcessor.StaleRefs commentsStaleList = getCommentsStalesList(content, journalsStaleList);
                jsonReader.beginObject();
                // Stays null if the response has no comments key. A repeated comments key would
                // replace the earlier list.
                ContentProcessor.ParseList parseList = null;
                while (jsonReader.hasNext())
                {
                    String nextName = jsonReader.nextName();
                    // Keys are handled in whatever order the server sends them. Any other key is
                    // skipped with skipValue, so the reader stays positioned on the next name.
                    if (nextName.equals("comments"))
                    {
                        parseList = handleComments(content, jsonReader, parser, mCommentReferenceId);
                    }
                    else if (nextName.equals("journal_entries"))
                    {
                        handleJournals(content, jsonReader, parser, mOwnerId, mBackReferenceId, journalsStaleList);
                    }
                    else
                    {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // Process Stale List
                if (httpRequest.mHttpMethod == HttpRequest.Method.GET)
                {
                    // Each comment id the response returned is dropped from the stale list, so
                    // only the omitted comments of this owner's journals remain. Example: local
                    // comments c1 and c2 under journal j1, response returns only c1, so c2 is
                    // deleted.
                    if (parseList != null)
                    {
                        for (String id : parseList.keySet())
                        {
                            commentsStaleList.remove(id);
                        }
                    }
                    if (mHandleStalesRef)
                    {
                        // Journals are deleted before comments, each using what remained after
                        // parsing. POST and DELETE responses never reach this block.
                        ContentProcessor.deleteStaleRefs(content, Journal.class, journalsStaleList);
                        ContentProcessor.deleteStaleRefs(content, Comment.class, commentsStaleList);
                    }
                }
            }
            catch (JsonParseException ex)
            {
                // JSON, database and I/O failures are each wrapped with the request. Other runtime
                // exceptions propagate unwrapped, and the reader is closed in finally in every
                // case.
                throw new HandlerException(httpRequest, "Failed to parse: JournalsHandler", ex);
            }
            catch (SQLException ex)
            {
                throw new HandlerException(httpRequest, "Failed to parse: JournalsHandler", ex);
            }
            catch (IOException ex)
            {
                throw new HandlerException(httpRequest, "Failed to parse: JournalsHandler", ex);
            }
            finally
            {
                // Close reader
                IOUtils.closeQuietly(jsonReader);
            }
        }

        // Helpers

        public static ContentProcessor.StaleRefs getCommentsStalesList(final Content content, final ContentProcessor.StaleRefs journaLsStalesList)
        {
            // Starts empty, so a null journal list yields an empty comment list rather than null.
            final ContentProcessor.StaleRefs staleRefs = new ContentProcessor.StaleRefs();
            if (journaLsStalesList != null)
            {
                for (final Long id : journaLsStalesList.values())
                {
                    // Each value is a journal's local id. The comments that point to it through
                    // journal_entry_local_id are appended, so the result spans the comments of
                    // every journal in the list.
                    staleRefs.concatenate(ContentProcessor.getStaleRefs(content, Comment.class, "journal_entry_local_id", id.longValue()));
                }
            }
            return staleRefs;
        }

        public static ContentProcessor.StaleRefs getJournalStalesList(final Content content, final long ownerId, final Journal.RelatedType relatedType)
        {
            // Only this owner's journals whose related_type matches the given type are candidates,
            // so entries of other related types are never deleted through this list.
            return ContentProcessor.getStaleRefsWithFilter(content, Journal.class, "person_local_id", ownerId, "related_type", relatedType.getValue());
        }

        public static ContentProcessor.ParseList handleComments(Content content, JsonReader reader, Gson parser, long commentReferenceId) throws SQLException, IOException
        {
            final ContentProcessor.ParseList parseList = new ContentProcessor.ParseList();
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("JournalsHandler", "Starting handling comments");
            }
            JournalDao journalDao = (JournalDao) content.getBaseDao(Journal.class);
            CommentDao commentDao = (CommentDao) content.getBaseDao(Comment.class);
            // The value under comments must be a JSON array. Comments are read one at a time from
            // the stream rather than as a whole list.
            reader.beginArray();
            while (reader.hasNext())
            {
                Comment comment = parser.fromJson(reader, Comment.class);
                // ContentProcessor.handle gets the journal DAO and the comment's remote journal
                // entry id along with the comment DAO. The returned Reference supplies the local
                // id that is recorded under the comment's remote id.
                Reference commentRef = ContentProcessor.handle(journalDao, Journal.class, comment.getJournalEntryId(), commentDao, comment, "_id", commentReferenceId);
                parseList.put(comment.getId(), commentRef.getLocalId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("JournalsHandler", "Finish handling comments");
            }
            return parseList;
        }

        public static void handleJournals(final Content content, final JsonReader reader, final Gson parser, final long ownerId, final long backReferenceId, final ContentProcessor.StaleRefs journalsStaleList) throws IOException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("JournalsHandler", "Starting handling journal entries");
            }
            JournalDao journalDao = (JournalDao) content.getBaseDao(Journal.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                // Deserialized as the MutableEntry base type. Anything built that is not a Journal
                // is read past and ignored: it is not stored, and it is not removed from the stale
                // list.
                MutableEntry journal = parser.fromJson(reader, MutableEntry.class);
                if (journal instanceof Journal)
                {
                    ((Journal) journal).setPersonLocalId(ownerId);
                    // The owner's local id is set on the entry first, so the stored row belongs to
                    // this person.
                    ContentProcessor.handle(journalDao, (Journal) journal, backReferenceId);
                    journalsStaleList.remove(((Journal) journal).getId()); // Mark as up-to-date
                }
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("JournalsHandler", "Finish handling journal entries");
            }
        }
    }
}
