/*
 * Builds a Note by converting the JSON element to text, binding that text with the Gson from
 * GsonFactory.getCacheFactory(), and storing the same text on the note as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Note;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class NoteDeserializer implements JsonDeserializer<Note>
{

    @Override
    public Note deserialize(JsonElement json,
                            final Type typeOfT,
                            final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // The content version is written after binding, so it replaces whatever binding set there.
        final Note note = getCacheFactory().fromJson(rawJson, Note.class);
        // DO NOT REMOVE!
        note.setContentVersion(rawJson);

        return note;
    }
}
