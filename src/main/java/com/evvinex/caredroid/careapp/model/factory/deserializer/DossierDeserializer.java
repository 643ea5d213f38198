/*
 * Builds a Dossier by serializing the JSON element to text, binding it with the Gson from
 * GsonFactory.getCacheFactory(), and storing the same text as the dossier's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Dossier;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class DossierDeserializer implements JsonDeserializer<Dossier>
{
    @Override
    public Dossier deserialize(final JsonElement json,
                               final Type typeOfT,
                               final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // The context Gson passes in is not used; binding always goes through the factory Gson,
        // from the same text that becomes the content version.
        final Dossier dossier = getCacheFactory().fromJson(rawJson, Dossier.class);
        // DO NOT REMOVE!
        dossier.setContentVersion(rawJson);

        return dossier;
    }
}
