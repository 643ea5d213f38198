/*
 * Syncs a person's uploads with the server: listing them, creating one as a multipart form
 * carrying its file, updating its fields, deleting it, and asking for a file's download URL. Each
 * call fills an HttpRequest builder with the session and method, adds the people and uploads path
 * segments, attaches a JSON handler and hands the request to the executor. UploadHandler writes
 * each returned upload into the local database under the owner's local id and, after a GET,
 * removes rows and cached files the server no longer lists. The BaseModel overloads at the end
 * only cast their arguments and forward to the typed methods.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.manager.FileFetcher;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.UploadDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.MimeTypes;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

public final class UploadApi extends BelovedsModuleApi {

    /**
     * Lists one person's uploads; the handler gets the person's local id, so returned rows are
     * assigned to that person and the stale check covers only that person's stored uploads.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParams, Person person) {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;

        final HttpRequest request = AppHelper.buildPersonRequest(requestBuilder, "people", person,
                "uploads");
        request.setHandler(new UploadHandler(person.getLocalId()));
        request.mPersonId = person.getId();
        return AppHelper.executeRequest(request);
    }

    /**
     * Get the download url for an upload.
     * 
     * @param session http session.
     * @param upload on which we want a download url.
     * @return the url to the uploaded file.
     */
    public String getFileDownloadURL(Session session, Upload upload) {
        // Without a stored person that has a server id the path cannot be built, so null is
        // returned and no request is sent.
        BaseCachedModel person = OrmLiteUtils.queryPersonById(upload.getPersonLocalId());
        if (person == null || TextUtils.isEmpty(person.getId())) {
            return null;
        }

        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;
        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("uploads");
        requestBuilder.append(upload.getId());
        requestBuilder.append("download");
        final HttpRequest request = requestBuilder.build();

        // The result is read from the handler's field once execute returns, so it stays null when
        // the response had no downloadable_url or could not be parsed.
        DownloadURLHandler handler = new DownloadURLHandler();
        request.setHandler(handler);
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
        return handler.mDownloadURL;
    }

    /**
     * Creates the upload on the server as a multipart request with a text part holding the
     * upload's body and a file part read from its local path; the upload's local id goes to the
     * handler as back reference for storing the returned row.
     */
    public LinkedItems post(Session session, Person person, Upload upload) {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;

        final HttpRequest request = AppHelper.buildPersonRequest(requestBuilder, "people", person,
                "uploads");
        request.mContent = upload.serializeForPost();
        request.setHandler(new UploadHandler(upload.getPersonLocalId(), upload.getLocalId()));
        request.mIsMultipart = true;

        String uploadFilename = upload.getUploadLocalFilePath();
        // RequestBody.create with a File reads the file only when the body is written, so a
        // missing file surfaces during execute rather than here.
        File file = new File(uploadFilename);

        @SuppressWarnings("rawtypes")
        ArrayList<HttpRequest.Part> parts = new ArrayList<HttpRequest.Part>();
        RequestBody tagsBody = RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, upload.getBody());
        parts.add(new HttpRequest.Part("upload[body]", tagsBody));

        // The sent file name falls back to the on-disk name, e.g. an empty upload file name with
        // path /a/b/photo.jpg sends photo.jpg.
        String fileName = upload.getUploadFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        // MediaType.parse returns null for a type string it cannot parse, and the file part is
        // then built with a null media type.
        MediaType mediaType = MediaType.parse(upload.getUploadFileType());
        RequestBody fileBody = RequestBody.create(mediaType, file);
        parts.add(new HttpRequest.Part("upload[upload]", fileName, fileBody));
        request.mParts = parts;
        request.mPersonId = person.getId();
        return AppHelper.executeRequest(request);
    }

    /**
     * Updates an existing upload by its server id with the same serialized fields that post sends;
     * no parts are attached and multipart is not set, so the file is not sent again.
     */
    public void put(Session session, Person person, Upload upload) {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.PUT;
        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("uploads");
        requestBuilder.append(upload.getId());
        final HttpRequest request = requestBuilder.build();
        request.setHandler(new UploadHandler(upload.getPersonLocalId(), upload.getLocalId()));
        request.mContent = upload.serializeForPost();
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Sends the DELETE, then removes the upload's cached file once execute returns, without
     * checking the response; the cache step is skipped when no uploads cache is found or created.
     */
    public void delete(Context context, Session session, Person person, Upload upload) {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.DELETE;
        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("uploads");
        requestBuilder.append(upload.getId());
        final HttpRequest request = requestBuilder.build();
        request.setHandler(new UploadHandler(upload.getPersonLocalId()));
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);

        final FileCache.FileCacheParams params = new FileCache.FileCacheParams(context, "uploads");
        FileCacheController controller = FileCacheController.getInstance();
        FileCache cache = controller.findOrCreateCache(params);
        if (cache != null) {
            FileFetcher.deleteFromCache(upload, cache);
        }
    }

    /**
     * Parses a response object whose uploads array holds upload records; mOwnerId is the person's
     * local id, used both to assign ownership and to scope the stale check.
     */
    public static class UploadHandler extends BaseJsonHandler {

        public UploadHandler(long ownerId, long backReferenceId) {
            super(ownerId, backReferenceId);
        }

        public UploadHandler(long ownerId) {
            super(ownerId);
        }

        @Override
        public void parse(Context ctx, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("UploadHandler", AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }
            final JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // The stale set starts from the owner's stored uploads and each upload found in
                // the response is struck from it, so after a GET it holds only rows the server no
                // longer lists. Example: stored uploads A, B and C with a response listing A and C
                // leave only B.
                ContentProcessor.StaleRefs staleRefs = ContentProcessor.getStaleRefs(content, Upload.class, "person_local_id", mOwnerId);
                reader.beginObject();
                while (reader.hasNext()) {
                    // Keys other than uploads are skipped, so an object without that key stores
                    // nothing and leaves the whole stale set in place.
                    if (reader.nextName().equals("uploads")) {
                        handleUploads(content, reader, gson, mOwnerId, mBackReferenceId, staleRefs);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                final FileCache.FileCacheParams params = new FileCache.FileCacheParams(ctx, "uploads");
                FileCacheController controller = FileCacheController.getInstance();
                FileCache cache = controller.findOrCreateCache(params);

                // If it's a GET, delete stale references.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                	// Each stale row's cached file is removed before the rows are deleted, because
                	// the lookup by _id needs the row to still exist.
                	for (long staleId : staleRefs.values()) {
                        Upload upload = OrmLiteUtils.query(content.getBaseDao(Upload.class), "_id", staleId);
                        FileFetcher.deleteFromCache(upload, cache);
                    }
                    ContentProcessor.deleteStaleRefs(content, Upload.class, staleRefs);
                }
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: UploadHandler", e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: UploadHandler", e);
            } finally {
                reader.close();
            }
        }

        /**
         * Expects the reader at the start of the uploads array; every element is deserialized,
         * given the owner, stored through ContentProcessor.handle with the back reference, and
         * removed from the stale set by its server id.
         */
        public static void handleUploads(Content content, final JsonReader reader, final Gson gson, long ownerLocalId, long backReferenceId,
                ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("UploadHandler", "Starting handling uploads entries");
            }
            UploadDao dao = (UploadDao) content.getBaseDao(Upload.class);
            reader.beginArray();
            while (reader.hasNext()) {
                Upload upload = gson.fromJson(reader, Upload.class);
                // Ownership always comes from the handler's owner id and replaces whatever the
                // JSON mapped into that field.
                upload.setPersonLocalId(ownerLocalId);
                ContentProcessor.handle(dao, upload, backReferenceId);
                // The upload is still present on the server, so it is not stale
                staleRefs.remove(upload.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("UploadHandler", "Finish handling uploads entries");
            }
        }
    }

    /**
     * Extract the download URL of an entry and keep it in mDownloadURL.
     */
    public class DownloadURLHandler extends BaseJsonHandler {
        /**
         * Stays null until parse meets a downloadable_url key; if that key appears more than once,
         * the last value wins.
         */
        public String mDownloadURL = null;

        @Override
        public void parse(Context ctx, HttpRequest request, HttpResponse response, Content content) throws IOException {
            final JsonReader reader = new JsonReader(response.mReader);
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    if (reader.nextName().equals("downloadable_url")) {
                        mDownloadURL = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (JsonParseException e) {
                // A malformed response leaves mDownloadURL unset
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * These overrides only cast the generic person and model and forward to the typed methods; an
     * argument of another type fails with ClassCastException.
     */
    @Override
    public void delete(Context context, Session session, SyncParameters syncParams, BaseModel person, BaseModel model) {
        delete(context, session, (Person) person, (Upload) model);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParams, BaseModel person, BaseModel model) {
        return post(session, (Person) person, (Upload) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParams, BaseModel person, BaseModel model) {
        put(session, (Person) person, (Upload) model);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParams, Person person, BaseModel model) {
        delete(context, session, person, (Upload) model);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParams, BaseModel person) {
        return get(context, session, syncParams, (Person) person);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParams, Person person, BaseModel model) {
        return post(session, person, (Upload) model);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParams, Person person, BaseModel model) {
        put(session, person, (Upload) model);
    }
}
