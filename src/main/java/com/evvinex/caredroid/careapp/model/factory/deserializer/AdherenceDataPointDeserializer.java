/*
 * Builds an AdherenceDataPoint from a JSON element by binding it with the Gson from
 * GsonFactory.getCacheFactory(). It then records the element's JSON text on the result as its
 * content version. The deserialization context Gson passes in is not used.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AdherenceDataPointDeserializer implements JsonDeserializer<AdherenceDataPoint>
{
    @Override
    public AdherenceDataPoint deserialize(final JsonElement json,
                                          final Type typeOfT,
                                          final JsonDeserializationContext context)
    {
        final Gson gson = GsonFactory.getCacheFactory();
        final AdherenceDataPoint adherenceDataPoint = gson.fromJson(json, AdherenceDataPoint.class);

        // json.toString() writes the element back out as compact JSON. The stored version text
        // therefore keeps the element's content but not the spacing of the text it was parsed
        // from.
        adherenceDataPoint.setContentVersion(json.toString());

        return adherenceDataPoint;
    }
}
