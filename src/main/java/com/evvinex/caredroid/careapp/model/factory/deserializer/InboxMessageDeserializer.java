/*
 * Builds an InboxMessage by converting the JSON element to text, binding it with the Gson from
 * GsonFactory.getCacheFactory(), and storing that same text on the message as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class InboxMessageDeserializer implements JsonDeserializer<InboxMessage>
{

    @Override
    public InboxMessage deserialize(final JsonElement json,
                                    final Type typeOfT,
                                    final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // Because the stored text comes from json.toString(), it is compact JSON of the element,
        // not the spacing of the source.
        final InboxMessage inboxMessage = getCacheFactory().fromJson(rawJson, InboxMessage.class);
        // DO NOT REMOVE!
        inboxMessage.setContentVersion(rawJson);

        return inboxMessage;
    }
}
