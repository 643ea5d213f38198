/*
 * Builds an IdCard by turning the JSON element into text, binding that text with the Gson from
 * GsonFactory.getCacheFactory(), and storing the same text as the card's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.IdCard;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class CardDeserializer implements JsonDeserializer<IdCard>
{

    @Override
    public IdCard deserialize(JsonElement json,
                              final Type typeOfT,
                              final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // Binding from rawJson, not from the element, means the bound card and its stored content
        // version come from identical text.
        final IdCard idCard = getCacheFactory().fromJson(rawJson, IdCard.class);
        // DO NOT REMOVE!
        idCard.setContentVersion(rawJson);

        return idCard;
    }
}
