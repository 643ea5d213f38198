/*
 * Deserializes InsuranceProviders by re-parsing the element's JSON text with the cache factory and
 * storing that text on the result, following the same steps as the other cached-model
 * deserializers here.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.internal.Primitives
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class InsuranceProvidersDeserializer : JsonDeserializer<InsuranceProviders> {

    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): InsuranceProviders {
        // toString gives the compact JSON form, which is both parsed and stored, so the model and
        // contentVersion come from identical text.
        val jsonStr = json.toString()
        val item = GsonFactory.getCacheFactory().fromJson(
                jsonStr,
                InsuranceProviders::class.java
        )
        val insuranceProviders = Primitives.wrap(InsuranceProviders::class.java).cast(item)
        insuranceProviders.contentVersion = jsonStr
        return insuranceProviders
    }
}
