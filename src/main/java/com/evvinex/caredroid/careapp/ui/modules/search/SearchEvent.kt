/*
 * Defines the view events the search presenter handles: a typed query, a tapped result paired with
 * the callback that opens it, and closing search.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class SearchEvent : ViewEvent {

    class SearchRequested(var query: String) : SearchEvent()

    class SearchResultAsked(val moduleCallback: ModuleCallback, val searchResult: SearchResult) : SearchEvent()

    object SearchClosed : SearchEvent()

}
