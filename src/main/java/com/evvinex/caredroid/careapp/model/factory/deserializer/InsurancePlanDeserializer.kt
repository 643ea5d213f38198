/*
 * Turns a JSON element into an InsurancePlan in two passes: the element is written back to text
 * and parsed into the model by the cache factory, and that text is kept on the plan as
 * contentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.internal.Primitives
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class InsurancePlanDeserializer : JsonDeserializer<InsurancePlan> {

    override fun deserialize(json: JsonElement, typeOfT: Type,
                             context: JsonDeserializationContext): InsurancePlan {
        val jsonStr = json.toString()
        val insurancePlan = GsonFactory.getCacheFactory().fromJson(
            jsonStr,
            InsurancePlan::class.java
        )
        // A checked cast; wrap changes only primitive classes.
        val item = Primitives.wrap(InsurancePlan::class.java).cast(insurancePlan)
        item.contentVersion = jsonStr
        return item
    }

}
