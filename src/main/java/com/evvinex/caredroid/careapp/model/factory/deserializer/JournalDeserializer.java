/*
 * Builds a Journal by binding the JSON element's text with the Gson from
 * GsonFactory.getModelsFactoryDeserializer(), not getCacheFactory() as most siblings do. It stores
 * that text as the journal's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Journal;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getModelsFactoryDeserializer;

public class JournalDeserializer implements JsonDeserializer<Journal>
{

    @Override
    public Journal deserialize(final JsonElement json,
                               final Type typeOfT,
                               final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // MutableEntryDeserializer also produces Journal objects, but through
        // getMutablesFactoryDeserializer() and without setting a content version.
        final Journal journal = getModelsFactoryDeserializer().fromJson(rawJson, Journal.class);
        // DO NOT REMOVE!
        journal.setContentVersion(rawJson);

        return journal;
    }
}
