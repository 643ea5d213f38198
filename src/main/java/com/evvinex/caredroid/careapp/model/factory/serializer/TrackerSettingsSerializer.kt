/*
 * Builds the JSON body for tracker settings by nesting the settings type and a targets array under
 * a single root key, giving
 * {"tracker_settings":{"type":...,"targets":[{"type":...,"value":...}]}}.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class TrackerSettingsSerializer : JsonSerializer<TrackerSettings> {

    override fun serialize(trackerSettings: TrackerSettings, type: Type, context: JsonSerializationContext): JsonElement {

        val trackerSettingsRoot = JsonObject()
        val trackerSettingsObject = JsonObject()

        val targetsArray = JsonArray()
        // Each target becomes a type and value pair in list order. With no targets, an empty array
        // is still written.
        for (target in trackerSettings.targets) {
            val targetObject = JsonObject()
            targetObject.add("type", GsonFactory.getPrimitiveFromString(target.type))
            targetObject.add("value", GsonFactory.getElementFromNumber(target.value))
            targetsArray.add(targetObject)
        }

        trackerSettingsObject.add("type", GsonFactory.getPrimitiveFromString(trackerSettings.type))
        trackerSettingsObject.add("targets", targetsArray)

        // The whole object is wrapped under TRACKER_SETTINGS_ROOT rather than returned bare.
        trackerSettingsRoot.add(TRACKER_SETTINGS_ROOT, trackerSettingsObject)

        return trackerSettingsRoot
    }

    companion object {
        const val TRACKER_SETTINGS_ROOT = "tracker_settings"
    }
}
