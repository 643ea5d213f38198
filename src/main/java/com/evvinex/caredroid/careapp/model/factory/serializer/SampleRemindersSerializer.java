/*
 * Builds the JSON body for a sample reminder as {"sample_reminders": [ {...} ]}, a one-element
 * array around the reminder's attributes. The rrule string is parsed into an EventRecurrence
 * first, so that its interval can decide whether starts_at is sent. The other string fields are
 * added only when non-empty, with no dirty-field or allowSerialize checks.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SampleRemindersSerializer implements JsonSerializer<SampleReminder> {
    @Override
    public JsonElement serialize(SampleReminder src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        JsonObject reminderObject = new JsonObject();

        String createdAt = src.getCreatedAt();
        String type = src.getType();
        String rrule = src.getRRule();
        String remindAt = src.getRemindAt();
        String startsAt = src.getStartsAt();

        EventRecurrence recurrence = new EventRecurrence();
        // Parsing happens before any output is built, and only recurrence.interval is read
        // afterwards, when deciding on starts_at.
        recurrence.parse(rrule);

        // TextUtils.isEmpty is true for both null and "", so either case leaves the key out
        // entirely rather than sending null.
        if (!TextUtils.isEmpty(createdAt)) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(createdAt);
            reminderObject.add("created_at", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        if (!TextUtils.isEmpty(type)) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(type);
            reminderObject.add("type", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        if (!TextUtils.isEmpty(rrule)) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(rrule);
            reminderObject.add("rrule", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        if (!TextUtils.isEmpty(remindAt)) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(remindAt);
            reminderObject.add("remind_at", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        // Start date is only sent for recurrences that skip periods
        if (recurrence.interval > 1) {
            // A parsed interval of 2, such as every other day, writes starts_at, while an interval
            // of 1 does not. startsAt itself is not checked for emptiness, so it becomes an
            // explicit JSON null whenever getPrimitiveFromString returns null.
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(startsAt);
            reminderObject.add("starts_at", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }


        JsonArray array = new JsonArray();
        array.add(reminderObject);
        root.add("sample_reminders", array);

        return root;
    }
}
