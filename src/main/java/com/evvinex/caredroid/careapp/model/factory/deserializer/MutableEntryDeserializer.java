/*
 * Chooses a concrete MutableEntry subtype from the JSON object's type field and binds the whole
 * JSON text to it with the Gson from GsonFactory.getMutablesFactoryDeserializer(). Only the value
 * JournalEntry is recognised, and it yields a Journal. Any other or missing type yields null, so
 * callers must handle a null result.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getMutablesFactoryDeserializer;

public class MutableEntryDeserializer implements JsonDeserializer<MutableEntry>
{

    @Override
    public MutableEntry deserialize(final JsonElement json,
                                    final Type typeOfT,
                                    final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();

        // Get the type of model from the Json
        final JsonObject jsonObject = json.getAsJsonObject();
        // getAsJsonPrimitive returns null when the type key is absent, which leads to a null
        // typeString below.
        final JsonPrimitive typePrimitive = jsonObject.getAsJsonPrimitive("type");
        final String typeString = (typePrimitive == null) ? null : typePrimitive.getAsString();


        // Deserialize into a concrete instance
        MutableEntry.Type type = MutableEntry.Type.JournalEntry;
        MutableEntry entry = null;
        // Calling equals on the literal means a null typeString simply fails the match. The
        // comparison is exact, so a value such as journalentry returns null.
        if ("JournalEntry".equals(typeString))
        {
            entry = getMutablesFactoryDeserializer().fromJson(rawJson, Journal.class);
        }

        return entry;
    }
}
