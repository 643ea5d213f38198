/*
 * Uploads a file as a temporary upload and returns the server's description of it. post builds a
 * multipart POST to temporary_uploads from the fields of the given TempUploadFile plus the file
 * contents, and runs it through the shared HttpExecutor. It then returns the result that
 * TempUploadHandler stored while parsing the response. The handler scans the response JSON for a
 * temporary_uploads array and keeps an entry from it as a TempUploadFile.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.MimeTypes;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class TempUploadApi {

    /**
     * Keeps only the last element of the temporary_uploads array, because each parsed entry
     * overwrites the one before it; for three entries, mTempUploadFile holds the third. An empty
     * array, or a null last entry, throws HandlerException. A response without that key leaves the
     * field untouched and raises no error.
     */
    public static class TempUploadHandler extends BaseJsonHandler {

        /**
         * Written by parse and read back by post once execute returns; null on a new handler until
         * a response has been parsed.
         */
        public TempUploadFile mTempUploadFile;

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException {
            JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("temporary_uploads")) {
                        TempUploadFile tempUploadFile = null;
                        reader.beginArray();
                        while (reader.hasNext()) {
                            tempUploadFile = gson.fromJson(reader, TempUploadFile.class);
                        }
                        reader.endArray();
                        mTempUploadFile = tempUploadFile;
                        if (null == mTempUploadFile) {
                            throw new HandlerException(request, "Temporary upload failed. File is null");
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + TempUploadHandler.class.getSimpleName(), e);
            } finally {
                reader.close();
            }
        }
    }

    /**
     * Parts are added in this order: optional encoding, kind, the file, optional uuid. Encoding
     * and uuid are sent only when non-empty, while kind is always sent. The part's filename falls
     * back to the local file's name when the model has none; for example, an empty model name and
     * a file named scan.jpg give the part filename scan.jpg.
     */
    public static TempUploadFile post(Context context, Session session, TempUploadFile tempUploadFile, File uploadFile) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("temporary_uploads");
        HttpRequest request = builder.build();

        request.setHandler(new TempUploadHandler());
        request.mIsMultipart = true;

        ArrayList<HttpRequest.Part> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(tempUploadFile.getEncoding())) {
            RequestBody encoding = RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, tempUploadFile.getEncoding());
            parts.add(new HttpRequest.Part("temporary_upload[encoding]", encoding));
        }

        RequestBody kind = RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, tempUploadFile.getKind());
        parts.add(new HttpRequest.Part("temporary_upload[kind]", kind));

        String filename = tempUploadFile.getFileName();
        if(TextUtils.isEmpty(filename)) {
            // Default
            filename = uploadFile.getName();
        }
        // MediaType.parse returns null for a MIME string it cannot parse, and a null type leaves
        // the file part without a Content-Type.
        MediaType contentType = MediaType.parse(tempUploadFile.getMimeType());
        RequestBody file = RequestBody.create(contentType, uploadFile);
        parts.add(new HttpRequest.Part("temporary_upload[upload]", filename, file));

        if (!TextUtils.isEmpty(tempUploadFile.getUuid())) {
            RequestBody uuid = RequestBody.create(MimeTypes.MEDIA_TYPE_TEXT_PLAIN, tempUploadFile.getUuid());
            parts.add(new HttpRequest.Part("temporary_upload[uuid]", uuid));
        }

        request.mParts = parts;
        HttpExecutor.getInstance().execute(request);
        // Reads the result back from the handler installed above, fetched again through
        // getHandler().
        return ((TempUploadHandler) request.getHandler()).mTempUploadFile;
    }
}
