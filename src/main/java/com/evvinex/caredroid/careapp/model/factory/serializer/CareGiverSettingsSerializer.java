/*
 * Turns caregiver settings into JSON, limited by dirty tracking and by two constructor flags.
 * Color is sent only when it is dirty or untracked and also positive. Ten notification booleans go
 * through updateCaregiverSettingsProperties unless mExcludeClientValues is set. Relationship is
 * sent when dirty or untracked, as null if unset. Unless mExcludeRoot is set, the object is
 * wrapped under "caregiver_settings".
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom serialization for CareGiverSettings.
 */
public class CareGiverSettingsSerializer implements JsonSerializer<CareGiverSettings> {

    /**
     * When true, serialize returns the settings object without the "caregiver_settings" wrapper.
     */
    public final boolean mExcludeRoot;
    /**
     * Exclude client values
     */
    public final boolean mExcludeClientValues;

    /**
     * The defaults keep both the wrapper and the notification flags.
     */
    public CareGiverSettingsSerializer() {
        this(false, false);
    }

    public CareGiverSettingsSerializer(boolean excludeRoot, boolean excludeClientValues) {
        mExcludeRoot = excludeRoot;
        mExcludeClientValues = excludeClientValues;
    }

    /**
     * Writes one boolean key when tracking is absent or that key is dirty. The JSON key doubles as
     * the dirty-field name, so the two must match.
     */
    private void updateCaregiverSettingsProperties(JsonObject jsonObject, DirtyFields dirtyFields, String name, boolean value) {
        if (dirtyFields == null || dirtyFields.isDirty(name)) {
            final JsonPrimitive jsonPrimitive = new JsonPrimitive(value);
            jsonObject.add(name, jsonPrimitive);
        }
    }

    @Override
    public JsonElement serialize(CareGiverSettings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject returnObject = new JsonObject();
        int color = src.getColor();
        final String relationship = src.getRelationship();
        final DirtyFields dirtyFields = src.getDirtyFields();
        // A color of zero or less is never sent, even when dirty.
        if ((dirtyFields == null || dirtyFields.isDirty("color")) && color > 0) {
            final JsonPrimitive jsonPrimitive = new JsonPrimitive(color);
            returnObject.add("color", jsonPrimitive);
        }
        // When set, all ten notification keys are skipped whatever their dirty state; color and
        // relationship are still considered.
        if (!mExcludeClientValues) {
            /*
             * Compared to others settings, "receive_caregiver_summary_emails" API attribute does NOT
             * follow the pattern of "receiveEmail*" or "receivePushNotification*"
             */
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_caregiver_summary_emails", src.mReceiveCaregiverSummaryEmails);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_medication_reminders", src.mReceivePushNotificationMedicationReminders);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_tracker_reminders", src.mReceivePushNotificationTrackerReminders);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_calendar_reminders", src.mReceivePushNotificationCalendarReminders);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_todo_reminders", src.mReceivePushNotificationTodoReminders);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_journal", src.mReceivePushNotificationJournal);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_achievements", src.mReceivePushNotificationAchievements);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_push_notification_other", src.mReceivePushNotificationOther);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_email_calendar_reminders", src.mReceiveEmailCalendarReminders);
            updateCaregiverSettingsProperties(returnObject, dirtyFields, "receive_email_todo_reminders", src.mReceiveEmailTodoReminders);
        }
        if (dirtyFields == null || dirtyFields.isDirty("relationship")) {
            // A null relationship is sent as an explicit JSON null, whereas an unsent color is
            // simply left out.
            final JsonElement jsonElement = relationship == null ? JsonNull.INSTANCE : new JsonPrimitive(relationship);
            returnObject.add("relationship", jsonElement);
        }
        // Example: with the default constructor and only "relationship" dirty with "son", the
        // result is {"caregiver_settings":{"relationship":"son"}}; with excludeRoot true it is
        // {"relationship":"son"}.
        if (!mExcludeRoot) {
            final JsonObject rootObject = new JsonObject();
            rootObject.add("caregiver_settings", returnObject);
            returnObject = rootObject;
        }
        return returnObject;
    }
}
