/*
 * Writes a comment as a flat object with "body" and "created_at", each added only when non-empty.
 * A comment with neither value serializes to {}, and no other key is ever written.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Comment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CommentSerializer implements JsonSerializer<Comment> {

    @Override
    public JsonElement serialize(Comment src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject comment = new JsonObject();

        // A null or empty body leaves the key out rather than sending JSON null.
        if (!TextUtils.isEmpty(src.getBody())) {
            final JsonPrimitive body = new JsonPrimitive(src.getBody());
            comment.add("body", body);
        }

        if (!TextUtils.isEmpty(src.getCreatedAt())) {
            final JsonPrimitive createdAt = new JsonPrimitive(src.getCreatedAt());
            comment.add("created_at", createdAt);
        }
        return comment;
    }
}
