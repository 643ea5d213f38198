/*
 * Parses an Upload through GsonFactory.getCacheFactory() and passes its compact JSON text to
 * setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class UploadDeserializer implements JsonDeserializer<Upload> {

    @Override
    public Upload deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String jsonFormat = json.toString();
        // Delegating to context for Upload would re-enter this deserializer, so a separate Gson
        // instance is used.
        final Upload upload = GsonFactory.getCacheFactory().fromJson(jsonFormat, Upload.class);
        upload.setContentVersion(jsonFormat);
        return upload;
    }
}
