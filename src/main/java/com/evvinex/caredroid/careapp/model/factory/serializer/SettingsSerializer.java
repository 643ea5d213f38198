/*
 * Builds the JSON body for a Settings model as {"settings": {...}} with at most two keys,
 * time_zone and highest_notification_seq_read. Each key passes through GsonFactory.allowEmpty with
 * the model's DirtyFields and through GsonFactory.allowSerialize. A null from
 * getPrimitiveFromString is written as an explicit JSON null, and if neither key is allowed the
 * result is {"settings": {}}.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.utils.SettingsUtilsPartial;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SettingsSerializer implements JsonSerializer<Settings> {
    public static final String TAG = "SettingsSerializer";

    @Override
    public JsonElement serialize(Settings src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        JsonObject settingsObject = new JsonObject();

        // Get setting fields
        String timeZone = src.getTimeZone();
        String highestNotificationSeqRead = src.getHighestNotificationSeqRead();
        DirtyFields dirtyFields = src.getDirtyFields();

        // Put setting fields
        if (GsonFactory.allowEmpty(dirtyFields, "time_zone", timeZone) && GsonFactory.allowSerialize(src, "time_zone")) {
            // The gates see the raw time zone, but the value sent is the one returned by
            // SettingsUtilsPartial.getCorrectedTimeZone. The value checked and the value written
            // can therefore differ.
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(SettingsUtilsPartial.getCorrectedTimeZone(timeZone));
            settingsObject.add("time_zone", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "highest_notification_seq_read", highestNotificationSeqRead) && GsonFactory.allowSerialize(src, "highest_notification_seq_read")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(highestNotificationSeqRead);
            settingsObject.add("highest_notification_seq_read", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        root.add("settings", settingsObject);

        return root;
    }

}
