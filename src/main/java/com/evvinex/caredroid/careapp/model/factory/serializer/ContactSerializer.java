/*
 * Builds the Gson JSON tree sent for a Contact. Each scalar field is added only when
 * GsonFactory.allowEmpty (dirty set, key, value) and GsonFactory.allowSerialize (contact, key)
 * both pass, or when the serializer was built with forceNonDirty. Phone numbers and email
 * addresses are turned into Phone and Email models, rendered through GsonFactory's cache factory,
 * and gathered into attribute arrays that are added only when they are non-empty. The three final
 * flags are fixed by the constructor chain. Unless excludeRoot is set, the finished object is
 * wrapped under a "contact" key.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ContactSerializer implements JsonSerializer<Contact> {

    /**
     * When true, serialize returns the bare field object instead of wrapping it as {"contact":
     * {...}}.
     */
    public final boolean mExcludeRoot;

    /**
     * When true, most fields and every phone and email entry are written even if the dirty and
     * allow checks fail. The avatar upload, created_at and synthetic ignore this flag.
     */
    public final boolean mForceNonDirty;
    /**
     * When true, the temporary_upload entry for the avatar is never written, whatever the dirty
     * state is.
     */
    public final boolean mNoTempUploadPatch;

    /**
     * All three flags default to false, so the output is wrapped and filtered by the dirty checks.
     */
    public ContactSerializer() {
        this(false);
    }

    public ContactSerializer(boolean excludeRoot) {
        this(excludeRoot, false);
    }

    /**
     * This overload passes forceNonDirty as the third argument of the full constructor and fixes
     * noTempUploadPatch at false, because the full constructor puts noTempUploadPatch second.
     */
    public ContactSerializer(boolean excludeRoot, boolean forceNonDirty) {
        this(excludeRoot, false, forceNonDirty);
    }

    /**
     * Argument order is (excludeRoot, noTempUploadPatch, forceNonDirty), which differs from the
     * two-boolean overload. Swapping the last two silently changes which fields are sent.
     */
    public ContactSerializer(boolean excludeRoot, boolean noTempUploadPatch, boolean forceNonDirty) {
        mExcludeRoot = excludeRoot;
        mNoTempUploadPatch = noTempUploadPatch;
        mForceNonDirty = forceNonDirty;
    }

    /**
     * Reads every value from the contact once, then adds each field under its API key. It collects
     * the phone and email arrays, and finally applies the root wrapping. The context argument is
     * not used; nested Phone and Email trees come from GsonFactory.getCacheFactory() instead.
     */
    @Override
    public JsonElement serialize(Contact contact, Type type, JsonSerializationContext context) {
        JsonObject contactObject = new JsonObject();

        final String calledBy = contact.getCalledBy();
        final String avatarMedium = contact.getAvatarMedium();
        final String createdAt = contact.getCreatedAt();
        final String fullName = contact.getFullName();
        final String companyName = contact.getCompanyName();
        final String description = contact.getDescription();
        final String streetAddress1 = contact.getStreetAddress1();
        final String streetAddress2 = contact.getStreetAddress2();
        final String city = contact.getCity();
        final String state = contact.getState();
        final String postalCode = contact.getPostalCode();
        final String website = contact.getWebsite();
        final String remarks = contact.getRemarks();
        final boolean synthetic = contact.isSynthetic();
        String category = contact.getCategory();

        final String cellPhoneNumber = contact.getPhoneNumberCell();
        final String homePhoneNumber = contact.getPhoneNumberHome();
        final String workPhoneNumber = contact.getPhoneNumberWork();
        final String faxPhoneNumber = contact.getPhoneNumberFax();

        final String homeEmailAddress = contact.getEmailAddressHome();
        final String workEmailAddress = contact.getEmailAddressWork();
        final DirtyFields dirtyFields = contact.getDirtyFields();

        // Every scalar field uses the same pattern. It is written when allowEmpty and
        // allowSerialize both accept its key, or always when mForceNonDirty is set. With the flag
        // set, called_by is written even if allowEmpty rejects it, with whatever
        // getPrimitiveFromString yields for the value.
        if ((GsonFactory.allowEmpty(dirtyFields, "called_by", calledBy) && GsonFactory.allowSerialize(contact, "called_by")) || mForceNonDirty) {
            contactObject.add("called_by", GsonFactory.getPrimitiveFromString(calledBy));
        }

        // The avatar is sent as a temporary upload reference
        if (!mNoTempUploadPatch && (GsonFactory.allowEmpty(dirtyFields, "avatar_medium", avatarMedium) && GsonFactory.allowSerialize(contact, "avatar_medium"))) {
            // The check uses the key "avatar_medium", but the value is written as
            // "temporary_upload". mForceNonDirty cannot force this entry; only the dirty and allow
            // checks and mNoTempUploadPatch decide it.
            contactObject.add("temporary_upload", GsonFactory.getPrimitiveFromString(avatarMedium));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "name", fullName) && GsonFactory.allowSerialize(contact, "name")) || mForceNonDirty) {
            contactObject.add("name", GsonFactory.getPrimitiveFromString(fullName));
        }

        // created_at has no mForceNonDirty clause, so it is written only when the dirty and allow
        // checks pass.
        if ((GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(contact, "created_at"))) {
            contactObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "company_name", companyName) && GsonFactory.allowSerialize(contact, "company_name")) || mForceNonDirty) {
            contactObject.add("company_name", GsonFactory.getPrimitiveFromString(companyName));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "description", description) && GsonFactory.allowSerialize(contact, "description")) || mForceNonDirty) {
            contactObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }

        // The first street line is checked and written under "street_address" with no suffix,
        // while the second line uses "street_address2".
        if ((GsonFactory.allowEmpty(dirtyFields, "street_address", streetAddress1) && GsonFactory.allowSerialize(contact, "street_address")) || mForceNonDirty) {
            contactObject.add("street_address", GsonFactory.getPrimitiveFromString(streetAddress1));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "street_address2", streetAddress2) && GsonFactory.allowSerialize(contact, "street_address2")) || mForceNonDirty) {
            contactObject.add("street_address2", GsonFactory.getPrimitiveFromString(streetAddress2));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "city", city) && GsonFactory.allowSerialize(contact, "city")) || mForceNonDirty) {
            contactObject.add("city", GsonFactory.getPrimitiveFromString(city));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "state", state) && GsonFactory.allowSerialize(contact, "state")) || mForceNonDirty) {
            contactObject.add("state", GsonFactory.getPrimitiveFromString(state));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "postal_code", postalCode) && GsonFactory.allowSerialize(contact, "postal_code"))
                || mForceNonDirty) {
            contactObject.add("postal_code", GsonFactory.getPrimitiveFromString(postalCode));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "website", website) && GsonFactory.allowSerialize(contact, "website")) || mForceNonDirty) {
            contactObject.add("website", GsonFactory.getPrimitiveFromString(website));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "remarks", remarks) && GsonFactory.allowSerialize(contact, "remarks")) || mForceNonDirty) {
            contactObject.add("remarks", GsonFactory.getPrimitiveFromString(remarks));
        }
        // synthetic follows its own rule. It is written when the contact has no dirty set at all,
        // or when "synthetic" is marked dirty. allowSerialize and mForceNonDirty are not
        // consulted, and the value is sent as a JSON boolean.
        if (dirtyFields == null || dirtyFields.isDirty("synthetic")) {
            contactObject.add("synthetic", new JsonPrimitive(Boolean.valueOf(synthetic)));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "category", category) && GsonFactory.allowSerialize(contact, "category")) || mForceNonDirty) {
            contactObject.add("category", GsonFactory.getPrimitiveFromString(category));
        }

        // Phone entries are appended in the order cell, home, work, fax. Each is built from a type
        // label, the number and the stored id for that slot, so the server can match it to an
        // existing record.
        JsonArray phones = new JsonArray();

        if ((GsonFactory.allowEmpty(dirtyFields, "phone_number_cell", cellPhoneNumber) && GsonFactory.allowSerialize(contact, "phone_number_cell"))
                || mForceNonDirty) {
            final Phone phone = Phone.create("cell", cellPhoneNumber, contact.getPhoneNumberCellId());
            phones.add(GsonFactory.getCacheFactory().toJsonTree(phone));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "phone_number_home", homePhoneNumber) && GsonFactory.allowSerialize(contact, "phone_number_home"))
                || mForceNonDirty) {
            final Phone phone = Phone.create("home", homePhoneNumber, contact.getPhoneNumberHomeId());
            phones.add(GsonFactory.getCacheFactory().toJsonTree(phone));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "phone_number_work", workPhoneNumber) && GsonFactory.allowSerialize(contact, "phone_number_work"))
                || mForceNonDirty) {
            final Phone phone = Phone.create("work", workPhoneNumber, contact.getPhoneNumberWorkId());
            phones.add(GsonFactory.getCacheFactory().toJsonTree(phone));
        }
        if ((GsonFactory.allowEmpty(dirtyFields, "phone_number_fax", faxPhoneNumber) && GsonFactory.allowSerialize(contact, "phone_number_fax"))
                || mForceNonDirty) {
            final Phone phone = Phone.create("fax", faxPhoneNumber, contact.getPhoneNumberFaxId());
            phones.add(GsonFactory.getCacheFactory().toJsonTree(phone));
        }

        // The attribute array is added only if at least one phone passed its check. With
        // mForceNonDirty set it always holds all four entries.
        if (phones.size() > 0) {
            contactObject.add("phone_numbers_attributes", phones);
        }

        // Emails follow the phone pattern: home, then work, each carrying its stored id, added as
        // an array only when non-empty.
        JsonArray emails = new JsonArray();

        if ((GsonFactory.allowEmpty(dirtyFields, "email_address_home", homeEmailAddress) && GsonFactory.allowSerialize(contact, "email_address_home"))
                || mForceNonDirty) {
            final Email homeEmail = Email.create("home", homeEmailAddress, contact.getEmailAddressHomeId());
            emails.add(GsonFactory.getCacheFactory().toJsonTree(homeEmail));
        }

        if ((GsonFactory.allowEmpty(dirtyFields, "email_address_work", workEmailAddress) && GsonFactory.allowSerialize(contact, "email_address_work"))
                || mForceNonDirty) {
            final Email workEmail = Email.create("work", workEmailAddress, contact.getEmailAddressWorkId());
            emails.add(GsonFactory.getCacheFactory().toJsonTree(workEmail));
        }
        if (emails.size() > 0) {
            contactObject.add("email_addresses_attributes", emails);
        }

        // With excludeRoot false the result is {"contact": {"name": ...}}; with it true the result
        // is just {"name": ...}.
        if (!mExcludeRoot) {
            final JsonObject rootObject = new JsonObject();
            rootObject.add("contact", contactObject);
            contactObject = rootObject;
        }
        return contactObject;
    }
}
