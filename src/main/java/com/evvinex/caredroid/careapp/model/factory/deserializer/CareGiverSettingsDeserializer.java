/*
 * Builds CareGiverSettings from a JSON element by binding its text with the Gson from
 * GsonFactory.getCacheFactory(). It stores that text as the content version, then copies the
 * person id into the settings id.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class CareGiverSettingsDeserializer implements JsonDeserializer<CareGiverSettings>
{

    @Override
    public CareGiverSettings deserialize(JsonElement json,
                                         final Type typeOfT,
                                         final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        final CareGiverSettings careGiverSettings = getCacheFactory().fromJson(rawJson, CareGiverSettings.class);
        // DO NOT REMOVE!
        careGiverSettings.setContentVersion(rawJson);
        // The id is taken from the bound person id, so settings for the same person get the same
        // id. A null person id gives a null id.
        careGiverSettings.setId(careGiverSettings.getPersonId());
        return careGiverSettings;
    }
}
