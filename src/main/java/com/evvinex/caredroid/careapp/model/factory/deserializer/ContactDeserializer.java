/*
 * Builds a Contact by binding the JSON text with the Gson from GsonFactory.getCacheFactory(). It
 * then flattens the labelled lists into fixed fields: phone numbers labelled cell, home, work and
 * fax, and email addresses labelled home and work, each with its number or address and its id. An
 * avatar that GsonFactory.isInvalidAvatar rejects is cleared to null. The raw JSON text is stored
 * as the content version at the end.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Phone;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;
import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.isInvalidAvatar;

public class ContactDeserializer implements JsonDeserializer<Contact>
{

    @Override
    public Contact deserialize(final JsonElement json,
                               final Type typeOfT,
                               final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        final Contact contact = getCacheFactory().fromJson(rawJson, Contact.class);
        // The medium avatar is kept only when isInvalidAvatar returns false for it; otherwise the
        // field is set to null.
        contact.setAvatarMedium(isInvalidAvatar(contact.getAvatarMedium()) ? null : contact.getAvatarMedium());

        // populate phone numbers
        final List<Phone> phoneNumbers = contact.getPhoneNumbers();
        // A null phone list skips this block and leaves the four phone field pairs as binding left
        // them.
        if (phoneNumbers != null)
        {
            for (final Phone phone : phoneNumbers)
            {
                // Labels are matched exactly and case-sensitively, and entries with any other
                // label, such as Cell or mobile, are skipped. When two entries share a label the
                // later one wins: cell entries with ids 1 then 2 leave id 2 and its number in the
                // cell fields.
                if (phone.getLabel().equals("cell"))
                {
                    contact.setPhoneNumberCell(phone.getNumber());
                    contact.setPhoneNumberCellId(phone.getId());
                }
                else if (phone.getLabel().equals("home"))
                {
                    contact.setPhoneNumberHome(phone.getNumber());
                    contact.setPhoneNumberHomeId(phone.getId());
                }
                else if (phone.getLabel().equals("work"))
                {
                    contact.setPhoneNumberWork(phone.getNumber());
                    contact.setPhoneNumberWorkId(phone.getId());
                }
                else if (phone.getLabel().equals("fax"))
                {
                    contact.setPhoneNumberFax(phone.getNumber());
                    contact.setPhoneNumberFaxId(phone.getId());
                }
            }
        }

        // populate email adddresses
        final List<Email> emails = contact.getEmailAddresses();
        // A null email list leaves the home and work email fields as binding left them.
        if (emails != null)
        {
            for (final Email email : emails)
            {
                // The phone rules apply here too: only the exact labels home and work are matched,
                // and the last matching entry in list order wins.
                if (email.getLabel().equals("home"))
                {
                    contact.setEmailAddressHome(email.getAddress());
                    contact.setEmailAddressHomeId(email.getId());
                }
                else if (email.getLabel().equals("work"))
                {
                    contact.setEmailAddressWork(email.getAddress());
                    contact.setEmailAddressWorkId(email.getId());
                }
            }
        }

        // DO NOT REMOVE!
        contact.setContentVersion(rawJson);

        return contact;
    }
}
