/*
 * Parses a ScanSessionTransfer through GsonFactory.getCacheFactory() and passes its compact JSON
 * text to setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class ScansSessionDeserializer implements JsonDeserializer<ScanSessionTransfer> {

    @Override
    public ScanSessionTransfer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String jsonFormat = json.toString();
        // Calling context.deserialize with ScanSessionTransfer would re-enter this deserializer,
        // so a separate Gson instance does the parsing.
        final ScanSessionTransfer scanSession = GsonFactory.getCacheFactory().fromJson(jsonFormat, ScanSessionTransfer.class);
        scanSession.setContentVersion(jsonFormat);
        return scanSession;
    }
}
