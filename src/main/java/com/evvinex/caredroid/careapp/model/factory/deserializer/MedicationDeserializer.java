/*
 * Builds a Medication by binding the JSON text with the Gson from GsonFactory.getCacheFactory(),
 * then drops its links when they carry neither linked ids nor a refill reminder id. Unlike most
 * sibling deserializers, it sets no content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class MedicationDeserializer implements JsonDeserializer<Medication>
{

    @Override
    public Medication deserialize(final JsonElement json,
                                  final Type typeOfT,
                                  final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        final Medication medication = getCacheFactory().fromJson(rawJson, Medication.class);
        final MedicationLinks links = medication.getLinks();
        boolean hasIds = !links.getIds().isEmpty();
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so either counts
        // as no refill reminder.
        boolean hasRefillId = !TextUtils.isEmpty(links.getRefillReminderId());
        // Links are cleared only when both checks fail. For example, an empty id list with a
        // refill reminder id present keeps the links.
        if (!hasIds && !hasRefillId)
        {
            medication.setMedicationLinks(null); // no ids and no refill reminder, so no links
        }

        return medication;
    }
}
