/*
 * Reads one contact of the device address book into a key-to-value map and copies that map onto
 * the app's Contact. The two static lookups first find a contact id, either from a picked contact
 * or email row or from an email address. readContact then walks every data row of that contact and
 * files each one by its mime type under a CONTACT_* key through put, which drops empty values. map
 * reads those keys back with getString and sets only the Contact fields whose keys are present, so
 * a device contact can be merged into an existing Contact.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;

import java.util.HashMap;

/**
 * A contact read from the device's address book: its fields kept by key (the CONTACT_* names).
 * {@link #map(ResourceContact, Contact)} copies them into the app's own contact.
 */
public class ResourceContact extends Resource {

    /**
     * The keys of mFields. readContact writes all sixteen of them, and map reads exactly these
     * sixteen back.
     */
    public static final String CONTACT_DISPLAY_NAME   = "display_name";
    public static final String CONTACT_FIRST_NAME     = "first_name";
    public static final String CONTACT_LAST_NAME      = "last_name";
    public static final String CONTACT_COMPANY        = "company";
    public static final String CONTACT_EMAIL_DEFAULT  = "email_default";
    public static final String CONTACT_EMAIL_HOME     = "email_home";
    public static final String CONTACT_EMAIL_WORK     = "email_work";
    public static final String CONTACT_PHONE_CELL     = "phone_cell";
    public static final String CONTACT_PHONE_HOME     = "phone_home";
    public static final String CONTACT_PHONE_WORK     = "phone_work";
    public static final String CONTACT_PHONE_FAX      = "phone_fax";
    public static final String CONTACT_STREET         = "street";
    public static final String CONTACT_CITY           = "city";
    public static final String CONTACT_STATE          = "state";
    public static final String CONTACT_POSTAL_CODE    = "postal_code";
    public static final String CONTACT_WEBSITE        = "website";

    /**
     * Values are held as Object, but every value readContact stores is a String, and getString
     * turns anything else into text with toString. The lookups below write here directly when they
     * must replace a value.
     */
    public final HashMap<String, Object> mFields = new HashMap<>();

    /**
     * The value kept under the key, or null.
     */
    public Object get(String key) {
        return mFields.get(key);
    }

    /**
     * A value whose text is empty is dropped and any earlier value under the key stays. For
     * example, put(CONTACT_CITY, "") after put(CONTACT_CITY, "X") leaves X.
     */
    public void put(String key, Object value) {
        // Empty values are not kept, so get() answers null for them.
        if (value != null && !TextUtils.isEmpty(value.toString())) {
            mFields.put(key, value);
        }
    }

    /**
     * Null for a missing key; map relies on that null to leave the matching field of the app's
     * contact untouched.
     */
    public String getString(String key) {
        final Object value = mFields.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Builds a fresh instance instead of calling Resource.clone, because the final mFields would
     * otherwise be the same HashMap in both objects. The stored values themselves are shared.
     */
    @Override
    public Object clone() {
        final ResourceContact copy = new ResourceContact();
        copy.mFields.putAll(mFields);
        return copy;
    }

    // --- Reading the address book -------------------------------------------------------------

    /**
     * Reads the contact a pick returned: a contact row or an email row of one (picking by email).
     * Null when the uri names no contact.
     */
    public static ResourceContact getContactFromUri(Context context, Uri uri) {
        final ContentResolver resolver = context.getContentResolver();
        // -1 marks that no contact was found; the check after the cursor is closed returns null on
        // it.
        long contactId = -1;
        String pickedEmail = null;
        // A null projection asks for every column, so the row's columns show whether it is an
        // email row or a contact row.
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int emailColumn = cursor.getColumnIndex(Email.ADDRESS);
                    final int contactIdColumn = cursor.getColumnIndex(Email.CONTACT_ID);
                    // Both email columns present means the pick was an email: keep the address and
                    // the id of the contact it belongs to.
                    if (emailColumn >= 0 && contactIdColumn >= 0) {
                        pickedEmail = cursor.getString(emailColumn);
                        contactId = cursor.getLong(contactIdColumn);
                    } else {
                        // Any other row is taken as a contact row; getColumnIndexOrThrow throws
                        // IllegalArgumentException when the row has no _ID column.
                        contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // A null cursor, an empty cursor or no first row all end here with null.
        if (contactId < 0) {
            return null;
        }
        final ResourceContact contact = readContact(resolver, contactId);
        // The email the user picked is the one to use.
        if (pickedEmail != null) {
            // Replaces the default that readContact chose, which is the contact's first non-empty
            // email row.
            contact.mFields.put(CONTACT_EMAIL_DEFAULT, pickedEmail);
        }
        return contact;
    }

    /**
     * Reads the device contact holding this email address, or null when none does.
     */
    public static ResourceContact getContactFromEmail(Context context, String email) {
        final ContentResolver resolver = context.getContentResolver();
        long contactId = -1;
        // Only the first returned row is used, so an address found on several contacts yields the
        // contact of that first row.
        final Cursor cursor = resolver.query(Email.CONTENT_URI, new String[]{Email.CONTACT_ID},
                Email.ADDRESS + " = ?", new String[]{email}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (contactId < 0) {
            return null;
        }
        final ResourceContact contact = readContact(resolver, contactId);
        // Set as the default even when readContact chose another of the contact's addresses.
        contact.mFields.put(CONTACT_EMAIL_DEFAULT, email);
        return contact;
    }

    /**
     * Walks all data rows of the contact. Rows of the same kind overwrite each other, so the last
     * row read wins for every key except CONTACT_EMAIL_DEFAULT, which keeps the first non-empty
     * address. A null cursor gives an empty contact, not null.
     */
    static ResourceContact readContact(ContentResolver resolver, long contactId) {
        final ResourceContact contact = new ResourceContact();
        final Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        if (cursor == null) {
            return contact;
        }
        try {
            while (cursor.moveToNext()) {
                // Rows of any other mime type match no branch and are ignored.
                final String mime = value(cursor, ContactsContract.Data.MIMETYPE);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.put(CONTACT_DISPLAY_NAME, value(cursor, StructuredName.DISPLAY_NAME));
                    contact.put(CONTACT_FIRST_NAME, value(cursor, StructuredName.GIVEN_NAME));
                    contact.put(CONTACT_LAST_NAME, value(cursor, StructuredName.FAMILY_NAME));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    final String number = value(cursor, Phone.NUMBER);
                    // intValue gives 0 when the column is missing, which matches none of the cases
                    // here and lands in default, as do mobile and every other type.
                    switch (intValue(cursor, Phone.TYPE)) {
                        case Phone.TYPE_HOME:     contact.put(CONTACT_PHONE_HOME, number); break;
                        case Phone.TYPE_WORK:     contact.put(CONTACT_PHONE_WORK, number); break;
                        // Home and work fax share one key, so when both exist the later row wins.
                        case Phone.TYPE_FAX_HOME:
                        case Phone.TYPE_FAX_WORK: contact.put(CONTACT_PHONE_FAX, number); break;
                        default:                  contact.put(CONTACT_PHONE_CELL, number); break;
                    }
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    final String address = value(cursor, Email.ADDRESS);
                    // Every type but work, including a missing type column, counts as home.
                    if (intValue(cursor, Email.TYPE) == Email.TYPE_WORK) {
                        contact.put(CONTACT_EMAIL_WORK, address);
                    } else {
                        contact.put(CONTACT_EMAIL_HOME, address);
                    }
                    // Checked after the home or work put, so an empty address never becomes the
                    // default and the next non-empty one still can.
                    if (contact.get(CONTACT_EMAIL_DEFAULT) == null) {
                        contact.put(CONTACT_EMAIL_DEFAULT, address);
                    }
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    // A second postal row replaces only the parts it has, because an empty part
                    // keeps the earlier row's value; the stored address can therefore mix parts of
                    // several rows.
                    contact.put(CONTACT_STREET, value(cursor, StructuredPostal.STREET));
                    contact.put(CONTACT_CITY, value(cursor, StructuredPostal.CITY));
                    contact.put(CONTACT_STATE, value(cursor, StructuredPostal.REGION));
                    contact.put(CONTACT_POSTAL_CODE, value(cursor, StructuredPostal.POSTCODE));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.put(CONTACT_COMPANY, value(cursor, Organization.COMPANY));
                } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.put(CONTACT_WEBSITE, value(cursor, Website.URL));
                }
            }
        } finally {
            cursor.close();
        }
        return contact;
    }

    /**
     * Null for a column the cursor lacks, which put then drops.
     */
    static String value(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * 0 for a column the cursor lacks.
     */
    static int intValue(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    // --- Mapping to the app's contact ---------------------------------------------------------

    /**
     * A new contact of the app holding this device contact's fields.
     */
    public static Contact map(ResourceContact resource) {
        final Contact contact = Contact.create();
        // A null resource leaves the new Contact exactly as Contact.create made it.
        map(resource, contact);
        return contact;
    }

    /**
     * Copies the fields this device contact has into the app's contact; fields it lacks are left
     * as they were.
     */
    public static void map(ResourceContact resource, Contact contact) {
        // Null on either side is a no-op.
        if (resource == null || contact == null) {
            return;
        }
        final String first = resource.getString(CONTACT_FIRST_NAME);
        final String last = resource.getString(CONTACT_LAST_NAME);
        final String display = resource.getString(CONTACT_DISPLAY_NAME);
        // First and last name win over the display name. Either one alone is enough, and the other
        // is passed as null.
        if (first != null || last != null) {
            contact.setFullName(first, last);
        } else if (display != null) {
            contact.setFullName(display);
        }
        // The display name is preferred for the best name. Without one it falls back to the full
        // name, which is the one just set or the one the contact already had.
        final String bestName = display != null ? display : contact.getFullName();
        if (bestName != null) {
            contact.setBestName(bestName);
        }
        final String company = resource.getString(CONTACT_COMPANY);
        if (company != null) contact.setCompanyName(company);
        final String cell = resource.getString(CONTACT_PHONE_CELL);
        if (cell != null) contact.setPhoneNumberCell(cell);
        final String home = resource.getString(CONTACT_PHONE_HOME);
        if (home != null) contact.setPhoneNumberHome(home);
        final String work = resource.getString(CONTACT_PHONE_WORK);
        if (work != null) contact.setPhoneNumberWork(work);
        final String fax = resource.getString(CONTACT_PHONE_FAX);
        if (fax != null) contact.setPhoneNumberFax(fax);
        final String emailHome = resource.getString(CONTACT_EMAIL_HOME);
        final String emailDefault = resource.getString(CONTACT_EMAIL_DEFAULT);
        final String emailWork = resource.getString(CONTACT_EMAIL_WORK);
        // The default address goes to home unless it equals the work address and a home address
        // exists. Example: home a, work b, default b keeps home a and work b; with no home,
        // default b sets both home and work to b.
        if (emailDefault != null && (emailHome == null || !emailDefault.equals(emailWork))) {
            contact.setEmailAddressHome(emailDefault);
        } else if (emailHome != null) {
            contact.setEmailAddressHome(emailHome);
        }
        // Work is set on its own, whatever the home choice was.
        if (emailWork != null) contact.setEmailAddressWork(emailWork);
        final String street = resource.getString(CONTACT_STREET);
        if (street != null) contact.setStreetAddress1(street);
        final String city = resource.getString(CONTACT_CITY);
        if (city != null) contact.setCity(city);
        final String state = resource.getString(CONTACT_STATE);
        if (state != null) contact.setState(state);
        final String postalCode = resource.getString(CONTACT_POSTAL_CODE);
        if (postalCode != null) contact.setPostalCode(postalCode);
        final String website = resource.getString(CONTACT_WEBSITE);
        if (website != null) contact.setWebsite(website);
    }

    @Override
    public Type getType() {
        return Type.CONTACT;
    }
}
