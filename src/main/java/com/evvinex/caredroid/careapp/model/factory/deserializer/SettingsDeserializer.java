/*
 * Parses Settings through GsonFactory.getCacheFactory() and passes the compact JSON text to
 * setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SettingsDeserializer implements JsonDeserializer<Settings> {

    @Override
    public Settings deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String jsonFormat = json.toString();
        // context.deserialize for Settings would call this deserializer again, so a separate Gson
        // instance is used.
        final Settings settings = GsonFactory.getCacheFactory().fromJson(jsonFormat, Settings.class);
        settings.setContentVersion(jsonFormat);
        return settings;
    }
}
