/*
 * Gives BaseCachedModel subclasses a shared Gson deserializer. Each implementer only names its
 * model class, and the default deserialize re-parses the incoming element through the cache
 * factory and stamps the result with the element's JSON text.
 */
package com.evvinex.caredroid.careapp.model.factory

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.google.gson.internal.Primitives
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

interface SimpleBaseCacheModelDeserializer<T : BaseCachedModel> : JsonDeserializer<T> {

    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): T {
        val jsonStr = json.toString()
        val cacheFactory = GsonFactory.getCacheFactory()
        val modelClass = getBasedCachedModelClass()
        val item = cacheFactory.fromJson(
                jsonStr,
                modelClass
        )
        val entity = Primitives.wrap(modelClass).cast(item)
        entity.contentVersion = jsonStr
        return entity
    }

    /**
     * Supplies the concrete class used both for parsing and for the checked cast to T.
     */
    fun getBasedCachedModelClass(): Class<T>
}
