/*
 * Extracts a list of Email objects from the email_addresses array of a JSON object. It returns an
 * empty list when that key is missing or holds JSON null.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Email;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class EmailListDeserializer implements JsonDeserializer<List<Email>>
{
    @Override
    public List<Email> deserialize(final JsonElement json,
                                   final Type typeOfT,
                                   final JsonDeserializationContext context)
    {
        // The element received is the enclosing object, not the array itself; getAsJsonObject
        // throws if it is not an object.
        final JsonObject jsonObject = json.getAsJsonObject();
        List<Email> emails = new ArrayList<>();


        // sometimes no email addresses property. Return empty array
        if (jsonObject.get("email_addresses") != null && !jsonObject.get("email_addresses").isJsonNull())
        {
            // typeOfT is the list type Gson asked for, so the factory Gson binds the array
            // directly into that list type. A present value that is not an array makes
            // getAsJsonArray throw.
            emails = getCacheFactory().fromJson(jsonObject.get("email_addresses").getAsJsonArray(), typeOfT);
        }

        return emails;
    }
}
