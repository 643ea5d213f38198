/*
 * Builds a Measurement from a JSON element by binding its text with the Gson from
 * GsonFactory.getCacheFactory() and storing that text as the measurement's content version. The
 * context Gson supplies is ignored.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class MeasurementDeserializer implements JsonDeserializer<Measurement>
{
    @Override
    public Measurement deserialize(final JsonElement json,
                                   final Type typeOfT,
                                   final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // Binding runs first and the content version is set after, so the stored text always wins
        // over any bound value for that field.
        final Measurement measurement = getCacheFactory().fromJson(rawJson, Measurement.class);
        // DO NOT REMOVE!
        measurement.setContentVersion(rawJson);

        return measurement;
    }
}
