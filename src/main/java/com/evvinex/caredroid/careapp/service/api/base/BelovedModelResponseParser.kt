/*
 * Generic streaming parser that stores one person's BelovedModel records from a JSON response
 * object. parse optionally deletes the person's existing rows, then gives each top-level key to
 * parseTopLevelItem, which sends the array under contentTag to parseInnerJson and reports whether
 * it consumed the value. parseInnerJson deserializes each element, stamps the person's local id on
 * it, writes it through the dao or ContentProcessor.handle, and removes its id from staleRefs.
 * After a GET, ids still left in staleRefs are passed to ContentProcessor.deleteStaleRefs.
 */
package com.evvinex.caredroid.careapp.service.api.base

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import androidx.transition.whenLoggable

import app.helpers.AppHelper

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.BelovedModel
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader

import org.apache.commons.io.IOUtils

/**
 * Default arguments are evaluated at construction. So staleRefs reflects the rows matching
 * person_local_id when the parser is built, and a reused instance starts with whatever earlier
 * parses left in it.
 */
class BelovedModelResponseParser<T : BaseCachedModel>(
    val parseTag: String,
    val clazz: Class<T>,
    val personLocalId: Long,
    val contentTag: String,
    val previousEntityLocalId: Long,
    val dao: BaseDao<T> = Content.get().getBaseDao(clazz),
    val gson : Gson = GsonFactory.getModelsFactoryDeserializer(),
    val content: Content = Content.get(),
    val staleRefs : ContentProcessor.StaleRefs = ContentProcessor.getStaleRefs(content, clazz, "person_local_id", personLocalId),
    val deleteExistingRecordsForPerson: Boolean = false) {

    /**
     * clazz must deserialize to a BelovedModel, or the cast throws ClassCastException. The person
     * id from this parser overrides any value in the JSON.
     */
    fun deserializeItem(gson: Gson, reader: JsonReader): T {
        val record = gson.fromJson<T>(reader, clazz)
        (record as BelovedModel).personLocalId = this.personLocalId
        return record
    }

    @SuppressLint("LogTagMismatch")
    @Throws(HandlerException::class)
    fun parse(
        context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d(parseTag, "request=$request")
        }

        // This runs before the body is read, so the rows are removed even if the body has no
        // contentTag key or fails to parse.
        if (deleteExistingRecordsForPerson) {
            dao.deleteBuilder().apply { where().eq("person_local_id", personLocalId) }.delete()
        }

        val reader = JsonReader(response.mReader)

        try {
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // A false result means the key was not consumed, and skipValue keeps the reader
                // aligned on the next name.
                if (!parseTopLevelItem(parseTag, name, request, reader, gson)) {
                    reader.skipValue()
                }
            }
            reader.endObject()
        } catch (e: JsonParseException) {
            throw HandlerException(request, "Failed to parse: $parseTag", e)
        } finally {
            IOUtils.closeQuietly(reader)
        }
    }

    @Throws(HandlerException::class)
    fun parseInnerJson(parseTag: String, gson: Gson, request: HttpRequest, reader: JsonReader, personLocalId: Long) {
        whenLoggable("CZSync", parseTag,
                "Started handling $parseTag entity from ${request.getHttpMethodAsString()} request")
        try {
            reader.beginArray()
            while (reader.hasNext()) {
                val entity = deserializeItem(gson, reader)
                // There are three cases. A GET with deletion on does a plain create, since the
                // person's rows were already cleared. A GET without deletion merges through
                // ContentProcessor.handle. Any other method calls handle with
                // previousEntityLocalId.
                if (request.mHttpMethod === HttpRequest.Method.GET) {
                    if (deleteExistingRecordsForPerson) {
                        dao.create(entity)
                    } else {
                        ContentProcessor.handle(dao, entity)
                    }
                } else {
                    ContentProcessor.handle(dao, entity, previousEntityLocalId)
                }
                // Removing the id marks that record as still present on the server, so it survives
                // the stale deletion below.
                staleRefs.remove(entity.id)
            }
            reader.endArray()
        } catch (e: JsonParseException) {
            throw HandlerException(request, AppHelper.concatStrings("Failed to parse: ", parseTag), e)
        }
        // Only GET responses trigger stale deletion. For other methods, stored rows missing from
        // the response remain in place.
        if (request.mHttpMethod === HttpRequest.Method.GET) {
            ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
        }
        whenLoggable("CZSync", parseTag, AppHelper.newBuilderThreeStrings("Finished handling ", parseTag, " from ")
                .append(request.getHttpMethodAsString())
                .append(" request")
                .toString())
    }

    @Throws(HandlerException::class)
    fun parseTopLevelItem(parseTag: String, name: String, request: HttpRequest, reader: JsonReader, gson: Gson): Boolean {
        var consumed = false

        if (name == contentTag) {
            parseInnerJson(parseTag, gson, request, reader, personLocalId)
            consumed = true
        }

        return consumed
    }
}
