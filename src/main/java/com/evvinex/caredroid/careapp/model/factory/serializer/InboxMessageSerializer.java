/*
 * Turns an InboxMessage into JSON holding its kind and body when each is non-empty. It returns
 * either the bare fields or the fields wrapped as {"message": {...}}. The Gson entry point and the
 * conversation serializer both request the wrapped form.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InboxMessageSerializer implements JsonSerializer<InboxMessage> {

    @Override
    public JsonElement serialize(final InboxMessage message, Type typeOfSrc, JsonSerializationContext context) {
        return toJsonElement(message, true);
    }

    /**
     * With insideConversation true the result is {"message": {"kind": ..., "body": ...}}; with it
     * false the bare inner object is returned.
     */
    public static JsonElement toJsonElement(final InboxMessage message, boolean insideConversation) {
        message.getDirtyFields();

        JsonObject object = new JsonObject();
        JsonObject messageObject = new JsonObject();

        // Null or empty kind and body are skipped, so a message with neither yields {"message":
        // {}} in the wrapped form.
        if (!TextUtils.isEmpty(message.mKind)) {
            messageObject.add("kind", new JsonPrimitive(message.mKind));
        }

        if (!TextUtils.isEmpty(message.getBody())) {
            messageObject.add("body", new JsonPrimitive(message.getBody()));
        }

        if (insideConversation) {
            object.add("message", messageObject);
        }

        return insideConversation ? object : messageObject;
    }
}
