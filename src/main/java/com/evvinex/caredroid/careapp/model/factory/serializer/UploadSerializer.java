/*
 * Turns an Upload into a flat JSON object holding its body, file name, file type and creation
 * time, with no root wrapper. Each field is written only when both GsonFactory.allowEmpty (given
 * the upload's DirtyFields and the value) and GsonFactory.allowSerialize return true. If
 * GsonFactory.getPrimitiveFromString returns null for a passing field, the key is kept and holds
 * an explicit JSON null.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UploadSerializer implements JsonSerializer<Upload> {
    @Override
    public JsonElement serialize(Upload src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonUpload = new JsonObject();

        String body = src.getBody();
        String name = src.getUploadFileName();
        String type = src.getUploadFileType();
        String createdAt = src.getCreatedAt();
        DirtyFields dirty = src.getDirtyFields();

        // The same string, such as "upload_file_name", is both the JSON key and the name passed to
        // the two GsonFactory checks. Renaming a key therefore means changing every occurrence
        // together.
        if (GsonFactory.allowEmpty(dirty, "body", body) && GsonFactory.allowSerialize(src, "body")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(body);
            jsonUpload.add("body", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }
        if (GsonFactory.allowEmpty(dirty, "upload_file_name", name) && GsonFactory.allowSerialize(src, "upload_file_name")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(name);
            jsonUpload.add("upload_file_name", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }
        if (GsonFactory.allowEmpty(dirty, "upload_file_type", type) && GsonFactory.allowSerialize(src, "upload_file_type")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(type);
            jsonUpload.add("upload_file_type", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }
        if (GsonFactory.allowEmpty(dirty, "created_at", createdAt) && GsonFactory.allowSerialize(src, "created_at")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(createdAt);
            jsonUpload.add("created_at", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // If every check fails, this is an empty object {} rather than null.
        return jsonUpload;
    }
}
