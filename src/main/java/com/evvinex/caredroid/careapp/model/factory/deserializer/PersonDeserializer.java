/*
 * Builds a Person by binding the JSON text with the Gson from GsonFactory.getCacheFactory() and
 * storing that text as its content version. When constructed with setExtraAttributes true, it also
 * binds the nested contact and dossier objects with the Gson from getModelsFactoryDeserializer()
 * and attaches them. The no-argument constructor leaves that step off.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;
import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getModelsFactoryDeserializer;

public class PersonDeserializer implements JsonDeserializer<Person>
{
    /**
     * This is fixed at construction and decides, on every deserialize call, whether contact and
     * dossier are filled from the nested JSON.
     */
    public final boolean mSetExtraAttributes;

    public PersonDeserializer()
    {
        mSetExtraAttributes = false;
    }

    public PersonDeserializer(final boolean setExtraAttributes)
    {
        mSetExtraAttributes = setExtraAttributes;
    }

    @Override
    public Person deserialize(final JsonElement json,
                              final Type typeOfT,
                              final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        final Person person = getCacheFactory().fromJson(rawJson, Person.class);

        // DO NOT REMOVE!
        person.setContentVersion(rawJson);

        if(mSetExtraAttributes)
        {
            final Gson mGson = getModelsFactoryDeserializer();
            // getAsJsonObject throws unless the element is a JSON object; this is reached only on
            // the extra-attributes path.
            final JsonObject jsonObject = json.getAsJsonObject();
            // JsonObject.get returns null for a missing key, and Gson's fromJson returns null for
            // a null element. An absent contact or dossier therefore sets that field to null.
            person.setContact(mGson.fromJson(jsonObject.get("contact"), Contact.class));
            person.setDossier(mGson.fromJson(jsonObject.get("dossier"), Dossier.class));
        }

        return person;
    }
}
