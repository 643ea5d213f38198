/*
 * Builds a nested-attributes JSON object for a Person and wraps it under "beloved" or "person"
 * according to isBeloved. Contact and dossier go through a Gson instance built on each call with
 * ContactSerializer and DossierSerializer registered. Parts that are null on the model are left
 * out, and settings appear only as an empty object.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class PersonSerializer {
    public static JsonObject getJsonObject(boolean isBeloved, Person model) {
        JsonObject root = new JsonObject();
        JsonObject personObject = new JsonObject();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // A fresh GsonBuilder on each call means these adapters affect only the two toJsonTree
        // calls in this method.
        gsonBuilder.registerTypeAdapter(Contact.class, new ContactSerializer(true));
        gsonBuilder.registerTypeAdapter(Dossier.class, new DossierSerializer(true));
        Gson gson = gsonBuilder.create();

        if (model.getContact() != null) {
            JsonElement jsonElement = gson.toJsonTree(model.getContact());
            personObject.add("contact_attributes", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (model.getDossier() != null) {
            JsonElement jsonElement = gson.toJsonTree(model.getDossier());
            personObject.add("dossier_attributes", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // Only the presence of settings is sent. The object stays empty and no Settings field is
        // copied into it.
        if (model.getSettings() != null) {
            JsonObject settingsObject = new JsonObject();
            personObject.add("settings_attributes", settingsObject);
        }

        if (isBeloved) {
            root.add("beloved", personObject);
        } else {
            root.add("person", personObject);
        }

        return root;
    }
}
