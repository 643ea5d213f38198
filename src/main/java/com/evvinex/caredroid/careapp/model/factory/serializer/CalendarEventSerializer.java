/*
 * Builds a partial update body for a calendar event, written as a flat object with no root key.
 * Most string and reminder keys are written only when GsonFactory.allowEmpty and
 * GsonFactory.allowSerialize both pass for that key. The boolean, responsible-person and link
 * groups instead check getDirtyFields() directly: every such group is written when it returns
 * null, and only the dirty ones otherwise. Two of those flags, "is_responsible_person_changed" and
 * "is_refill_reminders_link_changed", each control keys with other names. Every value is read from
 * src once, before any key is written.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Custom serializer for CalendarEvent. Will only send dirty fields to API.
 */
public class CalendarEventSerializer implements JsonSerializer<CalendarEvent> {

    @Override
    public JsonElement serialize(CalendarEvent src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject jsonObject = new JsonObject();
        // A null DirtyFields makes each direct isDirty check below pass, so those groups are all
        // written.
        final DirtyFields dirtyFields = src.getDirtyFields();
        final String title = src.getTitle();
        final String description = src.getDescription();
        final String location = src.getLocation();
        final String startsAt = src.getStartsAt();
        final String endsAt = src.getEndAt();
        final String createdAt = src.getCreatedAt();
        final String rrule = src.getRRule();
        final boolean isResponsibleAssignmentRequired = src.isAssignmentRequired();
        final boolean isCustomized = src.isCustomizedRecurringEvent();
        final List<CalendarEvent.ResponsiblePerson> responsiblePersonList = src.getResponsiblePersonList();
        final Integer reminder1 = src.getReminder1();
        final Integer reminder2 = src.getReminder2();
        // Both helpers must pass before the key is written. A null primitive from
        // getPrimitiveFromString is sent as an explicit JSON null rather than being left out.
        if (GsonFactory.allowEmpty(dirtyFields, "title", title) && GsonFactory.allowSerialize(src, "title") ) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(title);
            jsonObject.add("title", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (GsonFactory.allowEmpty(dirtyFields, "description", description) && GsonFactory.allowSerialize(src, "description")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(description);
            jsonObject.add("description", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(src, "created_at")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(createdAt);
            jsonObject.add("created_at", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // Sent as a JSON boolean, not as the 1/0 used for "as_needed" in the adherence serializer.
        if (dirtyFields == null || dirtyFields.isDirty("is_customized_recurring_event")) {
            JsonPrimitive jsonPrimitive = new JsonPrimitive(isCustomized);
            jsonObject.add("is_customized_recurring_event", jsonPrimitive);
        }

        if (GsonFactory.allowEmpty(dirtyFields, "location", location) && GsonFactory.allowSerialize(src, "location")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(location);
            jsonObject.add("location", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // One check controls two keys. When rrule is non-empty, "recurrence_rule" is an object
        // holding a time zone and "rrule" holds the rule string; when it is empty or null, both
        // keys are JSON null. For example, rrule "FREQ=WEEKLY" gives
        // {"recurrence_rule":{"zone_at_creation":<zone>},"rrule":"FREQ=WEEKLY"}.
        if (GsonFactory.allowEmpty(dirtyFields, "rrule", rrule) && GsonFactory.allowSerialize(src, "rrule")) {
            final JsonObject ruleObject = new JsonObject();
            // The zone is the device's current zone at the moment of serialization, not a value
            // stored on the event.
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(Time.getCurrentTimezone());
            ruleObject.add("zone_at_creation", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
            final boolean isRecurrenceRulePresent = !TextUtils.isEmpty(rrule);
            jsonElement = isRecurrenceRulePresent ? ruleObject : JsonNull.INSTANCE;
            jsonObject.add("recurrence_rule", jsonElement);

            jsonElement = isRecurrenceRulePresent ? GsonFactory.getPrimitiveFromString(rrule) : JsonNull.INSTANCE;
            jsonObject.add("rrule", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // A single flag writes both "assignment_required" and "responsible_person_ids".
        if (dirtyFields == null || dirtyFields.isDirty("is_responsible_person_changed")) {
            final JsonPrimitive assignment = new JsonPrimitive(isResponsibleAssignmentRequired);
            jsonObject.add("assignment_required", assignment);

            // Only the first person's server id is sent, as a single string under this key. A null
            // or empty list goes to the else branch.
            if (responsiblePersonList != null && responsiblePersonList.size() > 0) {
                JsonElement jsonElement = GsonFactory.getPrimitiveFromString(responsiblePersonList.get(0).getServerId());
                jsonObject.add("responsible_person_ids", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
            } else {
                // Any null result from getPrimitiveFromString(null) becomes JsonNull, so the key
                // is still written.
                JsonElement jsonElement = GsonFactory.getPrimitiveFromString(null);
                jsonObject.add("responsible_person_ids", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
            }
        }

        if (GsonFactory.allowEmpty(dirtyFields, "starts_at", startsAt) && GsonFactory.allowSerialize(src, "starts_at")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.getStartsAt());
            jsonObject.add("starts_at", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (GsonFactory.allowEmpty(dirtyFields, "ends_at", endsAt) && GsonFactory.allowSerialize(src, "ends_at")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.getEndAt());
            jsonObject.add("ends_at", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (GsonFactory.allowEmpty(dirtyFields, "reminder1", endsAt) && GsonFactory.allowSerialize(src, "reminder1")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromNumber(reminder1);
            jsonObject.add("reminder1", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (GsonFactory.allowEmpty(dirtyFields, "reminder2", endsAt) && GsonFactory.allowSerialize(src, "reminder2")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromNumber(reminder2);
            jsonObject.add("reminder2", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // The "links" object always carries a "refill_reminder" key when written, set to JSON null
        // if getLinks() returns null.
        if (dirtyFields == null || dirtyFields.isDirty("is_refill_reminders_link_changed")) {
            final CalendarEventLinks linksChange = src.getLinks();
            final JsonObject linksObject = new JsonObject();
            if (linksChange != null) {
                JsonElement jsonElement = GsonFactory.getPrimitiveFromString(linksChange.mRefillReminderMedicationId);
                linksObject.add("refill_reminder", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
            } else {
                JsonElement jsonElement = GsonFactory.getPrimitiveFromString(null);
                linksObject.add("refill_reminder", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
            }
            jsonObject.add("links", linksObject);
        }

        // Returned without a wrapping entity key, unlike the adherence and card bodies.
        return jsonObject;
    }
}
