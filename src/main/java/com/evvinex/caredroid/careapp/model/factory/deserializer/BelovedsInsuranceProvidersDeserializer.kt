/*
 * Builds BelovedsInsuranceProviders from JSON by serializing the element to a compact string,
 * parsing that string with the cache factory and recording it on the model; the deserialization
 * context passed in is not used.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.internal.Primitives
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BelovedsInsuranceProvidersDeserializer : JsonDeserializer<BelovedsInsuranceProviders> {

    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): BelovedsInsuranceProviders {
        val jsonStr = json.toString()
        val item = GsonFactory.getCacheFactory().fromJson(
                jsonStr,
                BelovedsInsuranceProviders::class.java
        )
        val insuranceProviders = Primitives.wrap(BelovedsInsuranceProviders::class.java).cast(item)
        // contentVersion gets the whole JSON text of the element rather than any single field from
        // it.
        insuranceProviders.contentVersion = jsonStr
        return insuranceProviders
    }
}
