/*
 * Builds a flat JSON object for a Journal entry. It writes the body, the timestamp under two keys,
 * and the photo's temporary upload id, each only when non-empty, with no root wrapper.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Journal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JournalSerializer implements JsonSerializer<Journal> {

    /**
     * The context argument is not used, and a journal with every value empty serializes to {}.
     */
    @Override
    public JsonElement serialize(final Journal journal, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject journalObject = new JsonObject();

        if (!TextUtils.isEmpty(journal.getBody())) {
            journalObject.add("body", new JsonPrimitive(journal.getBody()));
        }

        // The same timestamp string is sent as both created_at and time_stamp.
        if (!TextUtils.isEmpty(journal.getTimeStamp())) {
            journalObject.add("created_at", new JsonPrimitive(journal.getTimeStamp()));
        }

        if (!TextUtils.isEmpty(journal.getTimeStamp())) {
            journalObject.add("time_stamp", new JsonPrimitive(journal.getTimeStamp()));
        }

        // The photo's upload id goes under "temporary_upload", the same key the contact serializer
        // uses for its avatar.
        if (!TextUtils.isEmpty(journal.getPhotoTemporaryUploadUuid())) {
            journalObject.add("temporary_upload", new JsonPrimitive(journal.getPhotoTemporaryUploadUuid()));
        }

        return journalObject;
    }
}
