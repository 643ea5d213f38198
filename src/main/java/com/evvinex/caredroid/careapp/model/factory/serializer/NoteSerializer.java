/*
 * Builds the JSON body for a Note as {"note": {...}} holding at most three keys: body, title and
 * created_at. Each key is written only when GsonFactory.allowEmpty accepts the note's DirtyFields,
 * key and value, and GsonFactory.allowSerialize permits the key. A value that
 * getPrimitiveFromString turns into null is written as an explicit JSON null.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class NoteSerializer implements JsonSerializer<Note> {
    @Override
    public JsonElement serialize(Note src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        JsonObject noteObject = new JsonObject();

        // Get note fields
        String noteBody = src.getBody();
        String noteCreatedAt = src.getCreatedAt();
        String noteTitle = src.getTitle();
        DirtyFields dirtyFields = src.getDirtyFields();

        // Put note fields
        if (GsonFactory.allowEmpty(dirtyFields, "body", noteBody) && GsonFactory.allowSerialize(src, "body")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(noteBody);
            noteObject.add("body", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        // The title is gated by its own "title" dirty and serialize flags.
        if (GsonFactory.allowEmpty(dirtyFields, "title", noteTitle) && GsonFactory.allowSerialize(src, "title")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(noteTitle);
            noteObject.add("title", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", noteCreatedAt) && GsonFactory.allowSerialize(src, "created_at")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(noteCreatedAt);
            noteObject.add("created_at", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        // The wrapper member is added unconditionally, so when every gate refuses the result is
        // {"note": {}} rather than an empty root.
        root.add("note", noteObject);

        return root;
    }
}
