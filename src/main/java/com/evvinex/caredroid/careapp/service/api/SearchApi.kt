/*
 * Runs a server-side search for one person and hands the results straight back to the caller.
 * search posts the query to people/{id}/search_results, attaches a SearchResultHandler and
 * executes the request. It then returns the handler's list, which parse fills while streaming the
 * reply. Results whose ciUri ModuleCiUri does not accept are dropped, and nothing is written to
 * the local database.
 */
package com.evvinex.caredroid.careapp.service.api

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.model.SearchResults
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.stream.JsonReader
import org.apache.commons.io.IOUtils

class SearchApi {

    companion object {

        private val TAG = SearchApi::class.java.simpleName

        @JvmStatic
        fun search(session: Session, person: Person, query: String) : SearchResults {
            val builder = HttpRequest.Builder.newUri()
            builder.mSession = session
            builder.mMethod = HttpRequest.Method.POST
            builder.append("people")
            builder.append(person.id)
            builder.append("search_results")
            val request = builder.build()

            // The body is built by hand as a search_results object holding one query field. For
            // the query flu, the sent content is {"search_results":{"query":"flu"}}.
            val contract = SearchRequest(query)

            val queryElement = JsonObject()
            val queryPrimitive = JsonPrimitive(contract.query)
            queryElement.add("query", queryPrimitive)

            val jsonElement = JsonObject()
            jsonElement.add("search_results", queryElement)

            request.mContent = GsonFactory.getModelsFactorySerializer().toJson(jsonElement)
            request.mPersonId = person.id

            val resultHandler = SearchResultHandler()
            request.setHandler(resultHandler)
            HttpExecutor.getInstance().execute(request)

            // Returns the handler's list after execute. It stays empty if the reply has no
            // search_results key.
            return resultHandler.searchResults
        }
    }

    /**
     * Holds only the query string used to build the request body.
     */
    class SearchRequest(val query: String) {
    }

    /**
     * Built with no person local id. parse writes nothing to content, and results only go into
     * searchResults.
     */
    class SearchResultHandler : BaseJsonHandler() {

        companion object {

            @JvmField
            val TAG: String = SearchResultHandler::class.java.simpleName
        }

        val searchResults = SearchResults()

        @Throws(HandlerException::class)
        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            // Streams the top-level object key by key. Only search_results is read, as an array of
            // SearchResult objects, and any other key is skipped whole, so extra fields do not
            // break parsing.
            val reader: JsonReader = JsonReader(response.mReader)
            try {
                val gson: Gson = GsonFactory.getModelsFactoryDeserializer()
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "search_results" -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                val searchResult = gson.fromJson<SearchResult>(reader, SearchResult::class.java)
                                // A result is kept only if its ciUri, once parsed to a Uri, is
                                // accepted by ModuleCiUri. The rest are dropped without error.
                                if (ModuleCiUri.isValid(Uri.parse(searchResult.ciUri))) {
                                    searchResults.add(searchResult)
                                }
                            }
                            reader.endArray()
                        }
                        else -> {
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()

            } catch (e: JsonParseException) {
                throw HandlerException(request, "Failed to parse: ${SearchResultHandler.TAG}", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }
    }


}
