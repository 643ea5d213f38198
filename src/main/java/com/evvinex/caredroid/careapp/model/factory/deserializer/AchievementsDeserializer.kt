/*
 * Deserializes an Achievement in three steps: it turns the element back into JSON text, parses
 * that text with the cache factory instead of the given context, and saves the same text on the
 * result as contentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.internal.Primitives
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AchievementsDeserializer : JsonDeserializer<Achievement> {

    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): Achievement {
        val jsonStr = json.toString()
        val achievement = GsonFactory.getCacheFactory().fromJson(
            jsonStr,
            Achievement::class.java
        )
        // Primitives.wrap leaves non-primitive classes unchanged, so this is only a checked cast.
        val item = Primitives.wrap(Achievement::class.java).cast(achievement)
        item.contentVersion = jsonStr
        return item
    }

}
