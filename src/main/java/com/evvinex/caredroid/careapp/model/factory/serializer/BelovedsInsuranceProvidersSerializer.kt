/*
 * Writes BelovedsInsuranceProviders as a flat JSON object that carries at most one member, source;
 * no other model field is sent.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class BelovedsInsuranceProvidersSerializer : JsonSerializer<BelovedsInsuranceProviders> {

    override fun serialize(belovedsInsuranceProvider: BelovedsInsuranceProviders, typeOfT: Type, ctx: JsonSerializationContext): JsonElement {
        val result = JsonObject()
        belovedsInsuranceProvider.dirtyFields

        // An empty source leaves the result as an empty object {} rather than sending source with
        // an empty string.
        if (belovedsInsuranceProvider.source.isNotEmpty()) {
            result.add("source", GsonFactory.getPrimitiveFromString(belovedsInsuranceProvider.source))
        }

        return result

    }

}
