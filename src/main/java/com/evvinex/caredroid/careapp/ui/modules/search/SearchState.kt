/*
 * Sealed set of view states for search: a start state, a state carrying results, and an
 * unavailable state holding a reason and an optional message.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import com.evvinex.caredroid.careapp.model.SearchResults
import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class SearchState : ViewState {
    enum class UnavailableState {
        QUERY_TOO_SHORT,
        NO_RESULTS,
        NO_NETWORK,
        SERVER_NOT_AVAILABLE
    }

    object SearchStart : SearchState(), EphemeralState

    class SearchResultsAvailable(val searchResults: SearchResults) : SearchState()

    /**
     * message is read only for SERVER_NOT_AVAILABLE, where it becomes the shown text.
     */
    class SearchResultsUnavailable(val reason: UnavailableState, val message: String? = null) : SearchState()
}
