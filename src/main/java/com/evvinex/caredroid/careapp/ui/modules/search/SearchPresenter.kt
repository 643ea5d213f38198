/*
 * Drives the search screen by debouncing and validating typed queries, sending them to the search
 * API under the session lock on a background dispatcher, and pushing the outcome to the view as a
 * state. Each new query cancels the previous query's coroutine through the shared searchJob, so
 * only the latest query that outlasts the debounce delay reaches the network. loadSearchResults
 * turns failures into a SearchException carrying a ready SearchResultsUnavailable state, which
 * onViewEvent catches and pushes. Tapping a result records analytics when the resolved module has
 * an analytics type, then hands the module callback an action URI scoped to the current person.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.net.Uri
import android.text.TextUtils
import androidx.transition.isPresent
import androidx.transition.whenLoggable
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.analytics.AnalyticsDelegate
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.SearchResults
import com.evvinex.caredroid.careapp.service.api.SearchApi
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri.performActionCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.search.SearchEvent.SearchClosed
import com.evvinex.caredroid.careapp.ui.modules.search.SearchEvent.SearchRequested
import com.evvinex.caredroid.careapp.ui.modules.search.SearchEvent.SearchResultAsked
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.SearchResultsAvailable
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.SearchResultsUnavailable
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.UnavailableState.NO_NETWORK
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.UnavailableState.NO_RESULTS
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.UnavailableState.QUERY_TOO_SHORT
import com.evvinex.caredroid.careapp.ui.modules.search.SearchState.UnavailableState.SERVER_NOT_AVAILABLE
import com.evvinex.caredroid.ktx.RunContinuation
import com.evvinex.caredroid.networksupport.NetworkController
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Milliseconds each search coroutine waits before acting; a newer SearchRequested within this
 * window cancels it, so rapid typing yields one search.
 */
const val SEARCH_DEBOUNCE_DELAY = 350L

class SearchPresenter : BasePersonCareDroidPresenter() {

    /**
     * Coroutine of the most recent search; it is replaced on each SearchRequested and cancelled on
     * close or destroy, so a superseded search stops at its next suspension point.
     */
    private var searchJob: Job? = null

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        // Stops any pending or running search once the presenter is gone.
        searchJob?.cancel()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SearchRequested -> {
                val query = event.query
                // Cancelling before reassigning is what implements the debounce: the earlier job
                // is usually still inside delay and ends there.
                searchJob?.cancel()
                // Runs on the main dispatcher so pushState is called from the main thread; only
                // the API call moves to Dispatchers.Default.
                searchJob = scopeFor(this, Dispatchers.Main).launch {
                    delay(SEARCH_DEBOUNCE_DELAY)
                    // Checked after the delay, so even a too-short query waits the full debounce;
                    // for example "ab" (length 2) yields QUERY_TOO_SHORT with no analytics or
                    // network call, while "abc" proceeds.
                    if (query.length < 3) {
                        pushState(
                            SearchResultsUnavailable(
                                reason = QUERY_TOO_SHORT
                            )
                        )
                        return@launch
                    }
                    // An offline device gets NO_NETWORK before any analytics event is recorded.
                    if (NetworkController.getInstance().isOffline) {
                        pushState(
                            SearchResultsUnavailable(
                                reason = NO_NETWORK
                            )
                        )
                        return@launch
                    }

                    // only track search initiated when search starts
                    val initiatedBuilder = Analytics.builder()
                    initiatedBuilder.mEvent.mTitle = "Search initiated"
                    if (TextUtils.isEmpty(initiatedBuilder.mEvent.mTitle)) {
                        throw IllegalStateException("Event must have a title set")
                    }
                    initiatedBuilder.mEvent.track()

                    // loadSearchResults wraps failures from the session calls and the API call
                    // into a SearchException that already holds the state to show.
                    try {
                        val searchResults = loadSearchResults(query)
                        // An empty result also occurs when the session is inactive or cannot be
                        // locked, because loadSearchResults then returns its empty default, which
                        // ends as NO_RESULTS.
                        if (searchResults.isNotEmpty()) {
                            // track search results viewed when results are displayed to user
                            val viewedBuilder = Analytics.builder()
                            viewedBuilder.mEvent.mTitle = "Search results viewed"
                            (AnalyticsDelegate.INSTANCE.analyticsTracker as Analytics).put(
                                viewedBuilder.mEvent.mProperties, "Count", searchResults.size.toString()
                            )
                            if (TextUtils.isEmpty(viewedBuilder.mEvent.mTitle)) {
                                throw IllegalStateException("Event must have a title set")
                            }
                            viewedBuilder.mEvent.track()
                            pushState(SearchResultsAvailable(searchResults = searchResults))
                        } else {
                            // track search results viewed when results are displayed to user
                            val viewedBuilder = Analytics.builder()
                            // In this branch Count is recorded as the number 0 instead of the size
                            // text used above.
                            viewedBuilder.mEvent.mTitle = "Search results viewed"
                            (AnalyticsDelegate.INSTANCE.analyticsTracker as Analytics).put(
                                viewedBuilder.mEvent.mProperties, "Count", 0
                            )
                            if (TextUtils.isEmpty(viewedBuilder.mEvent.mTitle)) {
                                throw IllegalStateException("Event must have a title set")
                            }
                            viewedBuilder.mEvent.track()
                            pushState(
                                SearchResultsUnavailable(
                                    reason = NO_RESULTS
                                )
                            )
                        }
                    } catch (searchException: SearchException) {
                        // Pushes the SERVER_NOT_AVAILABLE state prepared by loadSearchResults.
                        pushState(searchException.searchResultsUnavailable)
                    }
                }
            }
            SearchClosed -> {
                // Cancelling here keeps a pending search from pushing results after the search UI
                // closes; no state is pushed.
                searchJob?.cancel()
            }
            is SearchResultAsked -> {
                val moduleCallback = event.moduleCallback
                val searchResult = event.searchResult
                // The resolver lookup keys on the parsed ciUri; with no resolver or no config the
                // tap is still handled below, just without analytics.
                ModulesProvider.getInstance().getResolver(Uri.parse(searchResult.ciUri))?.let {
                    it.mConfig?.let {
                        // Here it is the resolver's config; the event is tracked only when its
                        // analyticsType is present, and that value becomes the Type property.
                        if (it.analyticsType.isPresent()) {
                            val builder = Analytics.builder()
                            builder.mEvent.mTitle = "Search result tapped"
                            (AnalyticsDelegate.INSTANCE.analyticsTracker as Analytics).put(
                                builder.mEvent.mProperties, "Type", it.analyticsType
                            )
                            if (TextUtils.isEmpty(builder.mEvent.mTitle)) {
                                throw IllegalStateException("Event must have a title set")
                            }
                            builder.mEvent.track()
                        }
                    }
                }
                // Runs for every tapped result, whatever the analytics outcome: builds an action
                // URI from ciUri scoped to the current person's localId and lets the callback
                // perform it.
                moduleCallback.onModuleActionAsked(
                    performActionCiUri(searchResult.ciUri)
                        .forPerson(currentPerson.localId)
                        .build()
                )
            }

        }
    }

    /**
     * Suspends while the search runs on Dispatchers.Default; returns the API results, or an empty
     * SearchResults when no session is active or the lock is refused, and throws SearchException
     * when the session calls or the API call fail.
     */
    private suspend fun loadSearchResults(query: String) : SearchResults {
        var searchResults = SearchResults()

        // searchResults is assigned inside this block and read after it returns, so the result
        // crosses the dispatcher switch through the captured variable.
        withContext(Dispatchers.Default) {
            // Two slots keep failures apart: one for the session checks and one for the API call
            // made under the lock.
            var sessionException: Exception? = null
            var blockException: Exception? = null
            // Run the search while holding the session lock
            try {
                // The lock is taken only when a session is active; if either call returns false,
                // nothing is searched and no exception is recorded.
                if (SessionController.getInstance().isSessionActive()
                    && SessionController.getInstance().lockSession("javaClass")
                ) {
                    try {
                        val session = SessionController.getInstance().session
                        searchResults = SearchApi.search(session, currentPerson, query)
                    } catch (ex: Exception) {
                        // Caught so that the lock is released in finally and the failure is
                        // classified below instead of escaping.
                        blockException = ex
                        whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $ex")
                    } finally {
                        whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $blockException")
                        // Unlock runs only on paths where lockSession succeeded, so each lock is
                        // paired with one unlock even when the search throws.
                        SessionController.getInstance().unlockSession()
                    }
                }
            } catch (ex: Exception) {
                // Catches failures from isSessionActive, lockSession or unlockSession.
                sessionException = ex
            }

            // An API failure takes precedence over a session failure when both are set.
            val exception = blockException ?: sessionException
            if (exception != null) {
                // Both branches yield SERVER_NOT_AVAILABLE and differ only in the message and in
                // bug reporting.
                when (exception) {
                    is ServerException -> {
                        // The server's own error text is used when the REST status exists and its
                        // errorsAsString is present; otherwise the generic temporary-unavailable
                        // string is shown.
                        val searchResultsUnavailable = SearchResultsUnavailable(
                            reason = SERVER_NOT_AVAILABLE,
                            message = if (exception.mRestStatus != null
                                && exception.mRestStatus.errorsAsString.isPresent()
                            ) {
                                exception.mRestStatus.errorsAsString
                            } else {
                                getString(R.string.module_search_unavailable_temporary_unavailable)
                            }
                        )
                        throw SearchException(searchResultsUnavailable)
                    }
                    else -> {
                        // Any other failure is sent to the bug report, wrapped in
                        // IllegalStateException, before the generic message is used.
                        CareDroidBugReport.report("Failed to request the search api", IllegalStateException(exception))
                        val searchResultsUnavailable = SearchResultsUnavailable(
                                reason = SERVER_NOT_AVAILABLE,
                                message = getString(R.string.module_search_unavailable_temporary_unavailable)
                        )
                        throw SearchException(searchResultsUnavailable)
                    }
                }
            }
            // Reached only when exception is null, because each branch above throws.
            RunContinuation(exception)
        }

        return searchResults
    }

    /**
     * No per-person setup is needed; the current person is read when a search runs or a result is
     * tapped.
     */
    override fun onPersonInitialized(person: Person) {}

    /**
     * Carries a ready SearchResultsUnavailable state out of loadSearchResults so the caller can
     * push it unchanged.
     */
    class SearchException(
        val searchResultsUnavailable: SearchResultsUnavailable
    ) : Exception()

}
