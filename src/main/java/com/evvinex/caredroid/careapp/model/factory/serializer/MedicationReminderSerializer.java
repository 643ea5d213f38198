/*
 * Builds the request body for one MedicationReminder as {"medication_reminders": [ {...} ]}.
 * created_at, rrule, remind_at and label are included when non-empty. starts_at is included only
 * when the parsed recurrence rule has an interval above one.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationReminderSerializer implements JsonSerializer<MedicationReminder> {
    @Override
    public JsonElement serialize(final MedicationReminder reminder, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        JsonObject reminderObject = new JsonObject();

        final String createdAt = reminder.getCreatedAt();
        final String startsAt = reminder.getStartsAt();
        final String rRule = reminder.getRRule();
        final String remindAt = reminder.getRemindAt();
        final String label = reminder.getLabel();

        // The rule is parsed here only so that its interval can decide below whether starts_at is
        // sent.
        final EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rRule);

        // Each of these four fields is skipped when it is null or empty.
        if (!TextUtils.isEmpty(createdAt)) {
            reminderObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        if (!TextUtils.isEmpty(rRule)) {
            reminderObject.add("rrule", GsonFactory.getPrimitiveFromString(rRule));
        }

        if (!TextUtils.isEmpty(remindAt)) {
            reminderObject.add("remind_at", GsonFactory.getPrimitiveFromString(remindAt));
        }
        if (!TextUtils.isEmpty(label)) {
            reminderObject.add("label", GsonFactory.getPrimitiveFromString(label));
        }

        // The start date is only sent for recurrences spanning more than one interval unit
        if (recurrence.interval > 1) {
            // This branch checks only the interval, not whether startsAt is empty. For example, a
            // rule with INTERVAL=2 sends starts_at, while one with INTERVAL=1 leaves it out.
            reminderObject.add("starts_at", GsonFactory.getPrimitiveFromString(startsAt));
        }

        // The single reminder is wrapped in a one-element array under "medication_reminders".
        JsonArray list = new JsonArray();
        list.add(reminderObject);

        object.add("medication_reminders", list);

        return object;
    }
}
