/*
 * Builds a Notification by turning the JSON element into text, binding it with the Gson from
 * GsonFactory.getCacheFactory(), and storing that text as the notification's content version. The
 * context argument is unused.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Notification;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class NotificationDeserializer implements JsonDeserializer<Notification>
{

    @Override
    public Notification deserialize(JsonElement json,
                                    final Type typeOfT,
                                    final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // The stored version text is the compact JSON of the element, set after binding so it
        // overrides any bound value.
        final Notification notification = getCacheFactory().fromJson(rawJson, Notification.class);
        // DO NOT REMOVE!
        notification.setContentVersion(rawJson);

        return notification;
    }
}
