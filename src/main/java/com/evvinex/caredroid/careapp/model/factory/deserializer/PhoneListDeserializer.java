/*
 * Extracts a list of Phone objects from the phone_numbers array of a JSON object. It returns an
 * empty list when that key is missing or holds JSON null.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Phone;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class PhoneListDeserializer implements JsonDeserializer<List<Phone>>
{
    @Override
    public List<Phone> deserialize(final JsonElement json,
                                   final Type typeOfT,
                                   final JsonDeserializationContext context)
    {
        // The element received is the enclosing object, so the array is looked up by key rather
        // than read directly.
        final JsonObject jsonObject = json.getAsJsonObject();
        List<Phone> emails = new ArrayList<>();

        // sometimes no phone property. Return empty array
        if (jsonObject.get("phone_numbers") != null && !jsonObject.get("phone_numbers").isJsonNull())
        {
            // typeOfT carries the requested list type, which lets the factory Gson bind each array
            // element as a Phone. A present value that is not an array makes getAsJsonArray throw,
            // while an empty array gives an empty list.
            emails = getCacheFactory().fromJson(jsonObject.get("phone_numbers").getAsJsonArray(), typeOfT);
        }

        return emails;
    }
}
