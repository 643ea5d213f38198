/*
 * Parses a SampleReminder through GsonFactory.getCacheFactory() and passes its compact JSON text
 * to setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SampleReminderDeserializer implements JsonDeserializer<SampleReminder> {

    @Override
    public SampleReminder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String jsonFormat = json.toString();
        // context.deserialize for SampleReminder would call this deserializer again, so parsing
        // goes through a separate Gson instance.
        final SampleReminder sampleReminder = GsonFactory.getCacheFactory().fromJson(jsonFormat, SampleReminder.class);
        sampleReminder.setContentVersion(jsonFormat);
        return sampleReminder;
    }
}
