/*
 * Builds the JSON tree for a Dossier's personal and medical fields (birth date, ssn, blood type,
 * allergies, conditions, faith, gender). It uses the same rule as the contact serializer: each
 * field is written when GsonFactory.allowEmpty and allowSerialize both accept its key, or always
 * when forceNonDirty is set. The result is wrapped under a "contact" key rather than "dossier"
 * unless excludeRoot is set.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DossierSerializer implements JsonSerializer<Dossier> {

    /**
     * When true, the bare field object is returned without the "contact" wrapper.
     */
    public final boolean mExcludeRoot;

    /**
     * When true, every field is written regardless of the dirty and allow checks.
     */
    public final boolean mForceNonDirty;

    public DossierSerializer() {
        this(false);
    }

    public DossierSerializer(boolean excludeRoot) {
        this(excludeRoot, false);
    }

    /**
     * Both flags are fixed here; the shorter constructors default them to false.
     */
    public DossierSerializer(boolean excludeRoot, boolean forceNonDirty) {
        mExcludeRoot = excludeRoot;
        mForceNonDirty = forceNonDirty;
    }

    /**
     * The parameter is a Dossier despite its name. Values are read once, then each field is
     * checked and added in turn, and the context argument is not used.
     */
    @Override
    public JsonElement serialize(Dossier contact, Type type, JsonSerializationContext context) {
        JsonObject contactObject = new JsonObject();

        // born_on is taken from the string form of the birth date, so no date formatting happens
        // here.
        final String birthday = contact.getBirthDateStr();
        final String allergies = contact.getAllergies();
        final String bloodtype = contact.getBloodType();
        final String conditions = contact.getConditions();
        final String faith = contact.getFaith();
        final String gender = contact.getGender();
        final String ssn = contact.getSsn();
        final DirtyFields dirtyFields = contact.getDirtyFields();

        // Example: with mForceNonDirty false, born_on is written only if allowEmpty and
        // allowSerialize both return true for "born_on". With the flag true it is always written.
        if ((GsonFactory.allowEmpty(dirtyFields, "born_on", birthday) && GsonFactory.allowSerialize(contact, "born_on")) || mForceNonDirty) {
            contactObject.add("born_on", GsonFactory.getPrimitiveFromString(birthday));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "ssn", ssn) && GsonFactory.allowSerialize(contact, "ssn")) || mForceNonDirty) {
            contactObject.add("ssn", GsonFactory.getPrimitiveFromString(ssn));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "blood_type", bloodtype) && GsonFactory.allowSerialize(contact, "blood_type")) || mForceNonDirty) {
            contactObject.add("blood_type", GsonFactory.getPrimitiveFromString(bloodtype));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "allergies", allergies) && GsonFactory.allowSerialize(contact, "allergies")) || mForceNonDirty) {
            contactObject.add("allergies", GsonFactory.getPrimitiveFromString(allergies));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "conditions", conditions) && GsonFactory.allowSerialize(contact, "conditions")) || mForceNonDirty) {
            contactObject.add("conditions", GsonFactory.getPrimitiveFromString(conditions));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "faith", faith) && GsonFactory.allowSerialize(contact, "faith")) || mForceNonDirty) {
            contactObject.add("faith", GsonFactory.getPrimitiveFromString(faith));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "gender", gender) && GsonFactory.allowSerialize(contact, "gender")) || mForceNonDirty) {
            contactObject.add("gender", GsonFactory.getPrimitiveFromString(gender));
        }

        // Gives {"contact": {...}} unless excludeRoot was passed as true.
        if (!mExcludeRoot) {
            final JsonObject rootObject = new JsonObject();
            rootObject.add("contact", contactObject);
            contactObject = rootObject;
        }
        return contactObject;
    }
}
