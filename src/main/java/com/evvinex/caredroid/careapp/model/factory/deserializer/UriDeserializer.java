/*
 * Turns a JSON string into an android.net.Uri.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsString throws on arrays and objects, and Uri.parse does no validation.
        return Uri.parse(json.getAsString());
    }
}
