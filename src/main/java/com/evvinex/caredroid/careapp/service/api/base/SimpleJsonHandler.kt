/*
 * Base handler that deserializes a whole response body with Gson into one object of clazz and
 * keeps it for the caller. After a successful parse, result holds the object and responseCode
 * holds the HTTP code. If Gson throws, both keep their previous values, which start as null and
 * -1.
 */
package com.evvinex.caredroid.careapp.service.api.base

import android.content.Context

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

open class SimpleJsonHandler<T>(tag: String, val clazz: Class<T>, val gson: Gson = GsonFactory.getModelsFactoryDeserializer()) : BaseJsonHandler() {

    /**
     * -1 means no parse has completed on this handler.
     */
    var responseCode: Int = -1

    var result: T? = null

    override fun parse(
        context: Context,
        request: HttpRequest,
        response: HttpResponse,
        content: Content) {

        try {
            val reader = JsonReader(response.mReader)

            try {
                // responseCode is set only after fromJson returns, so a failed parse leaves it
                // unchanged.
                result = gson.fromJson(reader, clazz)
                responseCode = response.mHttpCode
            } catch (ex: JsonParseException) {
                // The HandlerException is built without the JsonParseException as its cause, so
                // the Gson error detail is not passed on.
                throw HandlerException(request, "Failed to parse")
            } finally {
                IOUtils.closeQuietly(reader)
            }
        } catch (ex: JsonParseException) {
            throw HandlerException(request, "Failed to parse")
        }
    }
}
