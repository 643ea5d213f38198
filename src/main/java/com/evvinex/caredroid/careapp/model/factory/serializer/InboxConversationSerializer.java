/*
 * Builds the request body for an InboxConversation as {"conversation": {...}}. The body holds
 * category and subject when they are non-empty, read when it is marked dirty, and the attached
 * message nested through InboxMessageSerializer.toJsonElement.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InboxConversationSerializer implements JsonSerializer<InboxConversation> {

    @Override
    public JsonElement serialize(final InboxConversation conversation, Type typeOfSrc, JsonSerializationContext context) {

        final DirtyFields dirtyFields = conversation.getDirtyFields();

        JsonObject object = new JsonObject();
        JsonObject conversationObject = new JsonObject();

        // TextUtils.isEmpty treats null and "" alike, so empty category or subject values are left
        // out rather than sent. Dirty state is not consulted for them.
        if (!TextUtils.isEmpty(conversation.mCategory)) {
            conversationObject.add("category", GsonFactory.getPrimitiveFromString(conversation.mCategory));
        }

        if (!TextUtils.isEmpty(conversation.mSubject)) {
            conversationObject.add("subject", GsonFactory.getPrimitiveFromString(conversation.mSubject));
        }

        // read is sent only when a dirty set exists and marks "read". A conversation with no dirty
        // set omits it, unlike the contact's synthetic flag, which is sent in that case.
        if (dirtyFields != null && dirtyFields.isDirty("read")) {
            conversationObject.add("read", GsonFactory.getPrimitiveFromBoolean(conversation.mRead));
        }

        // The message is placed under "links" in its wrapped form, giving "links": {"message":
        // {...}}.
        final InboxMessage message = conversation.mMessage;
        if (message != null) {
            conversationObject.add("links", InboxMessageSerializer.toJsonElement(message, true));
        }

        object.add("conversation", conversationObject);

        return object;
    }
}
