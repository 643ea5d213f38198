/*
 * Parses a Sample through GsonFactory.getCacheFactory(), calls computeTime on the result, and
 * passes the compact JSON text to setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SampleDeserializer implements JsonDeserializer<Sample> {

    @Override
    public Sample deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String jsonFormat = json.toString();
        // Using context.deserialize for Sample would call this deserializer again, so a separate
        // Gson instance is used.
        final Sample sample = GsonFactory.getCacheFactory().fromJson(jsonFormat, Sample.class);
        sample.computeTime();
        sample.setContentVersion(jsonFormat);
        return sample;
    }
}
