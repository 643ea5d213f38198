/*
 * Builds an InboxConversation by turning the JSON element into text, binding that text with the
 * Gson from GsonFactory.getCacheFactory(), and storing the same text on the conversation as its
 * content version. The deserialization context is not used.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class InboxConversationDeserializer implements JsonDeserializer<InboxConversation>
{

    @Override
    public InboxConversation deserialize(final JsonElement json,
                                         final Type typeOfT,
                                         final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // The content version is set after binding, so it overrides any value the binding produced
        // for that field.
        final InboxConversation inboxConversation = getCacheFactory().fromJson(rawJson, InboxConversation.class);
        // DO NOT REMOVE!
        inboxConversation.setContentVersion(rawJson);

        return inboxConversation;
    }
}
