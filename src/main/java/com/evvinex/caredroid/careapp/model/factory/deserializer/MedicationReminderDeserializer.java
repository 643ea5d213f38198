/*
 * Builds a MedicationReminder by serializing the JSON element to text and binding it with the Gson
 * from GsonFactory.getCacheFactory(). Unlike most siblings, it sets no content version and does no
 * post-processing.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getCacheFactory;

public class MedicationReminderDeserializer implements JsonDeserializer<MedicationReminder>
{

    @Override
    public MedicationReminder deserialize(final JsonElement json,
                                          final Type typeOfT,
                                          final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        // The result is exactly what the factory Gson binds for this type; the passed context
        // plays no part.
        return getCacheFactory().fromJson(rawJson, MedicationReminder.class);
    }
}
