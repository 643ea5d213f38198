/*
 * Builds an AdherenceEvent from a JSON element with the Gson from GsonFactory.getCacheFactory().
 * It then stores the element's JSON text on the event as its content version, and the passed
 * context is ignored.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AdherenceEventDeserializer implements JsonDeserializer<AdherenceEvent>
{
    @Override
    public AdherenceEvent deserialize(final JsonElement json,
                                      final Type typeOfT,
                                      final JsonDeserializationContext context)
    {
        final Gson gson = GsonFactory.getCacheFactory();
        final AdherenceEvent event = gson.fromJson(json, AdherenceEvent.class);

        // This runs after binding, so it replaces any content version value the binding may have
        // set from the JSON.
        event.setContentVersion(json.toString());

        return event;
    }
}
