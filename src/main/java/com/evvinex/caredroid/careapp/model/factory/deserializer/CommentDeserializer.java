/*
 * Builds a Comment by converting the JSON element to text, binding that text with the Gson from
 * GsonFactory.getCacheFactory(), and saving the same text on the comment as its content version.
 * The context argument is unused.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Comment;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class CommentDeserializer implements JsonDeserializer<Comment>
{
    @Override
    public Comment deserialize(final JsonElement json,
                               final Type typeOfT,
                               final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // Binding happens before the content version is set, so any value the binding put there is
        // replaced by rawJson.
        final Comment comment = getCacheFactory().fromJson(rawJson, Comment.class);
        // DO NOT REMOVE!
        comment.setContentVersion(rawJson);

        return comment;
    }
}
