/*
 * Parses a SyncMarker straight from the JSON tree through GsonFactory.getCacheFactory(), with no
 * string round-trip and no content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.base.SyncMarker;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SyncMarkersDeserializer implements JsonDeserializer<SyncMarker> {

    @Override
    public SyncMarker deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Delegating to context for SyncMarker would recurse back into this method.
        return GsonFactory.getCacheFactory().fromJson(json, SyncMarker.class);
    }
}
