/*
 * Builds a CalendarEvent field by field from a JSON object instead of binding it reflectively. It
 * creates an empty event, stores the raw JSON text as its content version, then copies each
 * snake_case key through the GsonFactory getter helpers. Nested links go through
 * CalendarEventLinks.deserialize, and responsible people are kept as JSON text.
 * computeTimeMetaDatas runs last, after every field, including starts_at, ends_at and
 * last_ends_at, has been set.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getBooleanFromObject;
import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getIntegerFromObject;
import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getJsonArrayFromObject;
import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getJsonFromObject;
import static com.evvinex.caredroid.careapp.model.factory.GsonFactory.getStringFromObject;

public class CalendarEventDeserializer implements JsonDeserializer<CalendarEvent>
{
    @Override
    public CalendarEvent deserialize(final JsonElement json,
                                     final Type typeOfT,
                                     final JsonDeserializationContext context)
    {
        final String rawJson = json.toString();
        final CalendarEvent calendarEvent = CalendarEvent.create();
        calendarEvent.setContentVersion(rawJson);

        // getAsJsonObject throws if the element is not a JSON object, so an array or primitive
        // input fails here before any field is read.
        final JsonObject jsonObject = json.getAsJsonObject();
        calendarEvent.setId(getStringFromObject(jsonObject, "id"));
        calendarEvent.setStartsAt(getStringFromObject(jsonObject, "starts_at"));
        calendarEvent.setEndAt(getStringFromObject(jsonObject, "ends_at"));
        calendarEvent.setAuthorId(getStringFromObject(jsonObject, "author_id"));
        // Wire keys and setter names do not always match: beloved_id becomes the person id,
        // ends_at goes to setEndAt and last_ends_at to setLastEndAt.
        calendarEvent.setPersonId(getStringFromObject(jsonObject, "beloved_id"));
        calendarEvent.setDescription(getStringFromObject(jsonObject, "description"));
        calendarEvent.setCreatedAt(getStringFromObject(jsonObject, "created_at"));
        calendarEvent.setUpdatedAt(getStringFromObject(jsonObject, "updated_at"));
        calendarEvent.setIsAssignmentRequired(getBooleanFromObject(jsonObject, "assignment_required"));
        calendarEvent.setIsCustomizedRecurringEvent(getBooleanFromObject(jsonObject, "is_customized_recurring_event"));
        calendarEvent.setLastEndAt(getStringFromObject(jsonObject, "last_ends_at"));
        calendarEvent.setLocation(getStringFromObject(jsonObject, "location"));
        calendarEvent.setOriginalStartsAt(getStringFromObject(jsonObject, "original_starts_at"));
        calendarEvent.setRRule(getStringFromObject(jsonObject, "rrule"));
        calendarEvent.setRecurringEventId(getStringFromObject(jsonObject, "recurring_event_id"));
        calendarEvent.setTitle(getStringFromObject(jsonObject, "title"));
        calendarEvent.setType(getStringFromObject(jsonObject, "type"));
        calendarEvent.setReminder1(getIntegerFromObject(jsonObject, "reminder1"));
        calendarEvent.setReminder2(getIntegerFromObject(jsonObject, "reminder2"));
        calendarEvent.setPartner(getStringFromObject(jsonObject, "partner"));
        calendarEvent.setPrepopulatedContentTag(getStringFromObject(jsonObject, "prepopulated_content_tag"));
        // getJsonFromObject yields a String, as its use for responsible_people below shows.
        // CalendarEventLinks.deserialize turns that nested links text into the links model.
        calendarEvent.setLinks(CalendarEventLinks.deserialize(getJsonFromObject(jsonObject, "links")));
        final JsonArray responsiblePeopleArray = getJsonArrayFromObject(jsonObject, "responsible_people");
        // An absent array (null from getJsonArrayFromObject) and an empty one are both stored as
        // null rather than as text. For example, [] gives null, while a one-element array gives
        // that array's JSON text.
        final String responsiblePeople = (responsiblePeopleArray != null && responsiblePeopleArray.size() > 0)
                ? getJsonFromObject(jsonObject, "responsible_people") : null;
        calendarEvent.setResponsiblePeople(responsiblePeople);
        // This is called only after all the setters above, so it works on the final start, end and
        // last-end strings of this event.
        calendarEvent.computeTimeMetaDatas();
        return calendarEvent;
    }
}
