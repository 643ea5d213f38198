/*
 * Drives the search UI by inflating the search layout, sending a SearchRequested event on query
 * text changes and rendering incoming SearchState values. Result and unavailable states each put a
 * different suggestions adapter on the SearchView. Clicking a suggestion closes search and then
 * either asks for the result or shows a dialog when its URI is not supported. Hiding the keyboard
 * and clicking the root view also close search; those listeners are created in onViewAttached, and
 * onViewDetached removes them and cancels any open dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LifecycleOwner
import androidx.transition.activity
import androidx.transition.changeKeyboardVisibilityFromWindow
import androidx.transition.inflate
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.SearchResult
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.utils.KeyboardVisibilityListener
import com.evvinex.caredroid.careapp.ui.utils.ViewGlobalListener
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R

class SearchViewDelegate(lifecycleOwner: LifecycleOwner, rootView: ViewGroup) : BaseCaredroidViewDelegate(lifecycleOwner, rootView), SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    /**
     * Kept so the dialog's OK button can dismiss it and detaching can cancel it.
     */
    private var updateAppDialog: AlertDialog? = null
    private var viewGlobalListener: ViewGlobalListener? = null
    private var keyboardListener: KeyboardVisibilityListener? = null
    /**
     * Created once with an empty cursor; changeCursor later swaps in the result cursors.
     */
    private val searchSuggestionsAdapter = SearchSuggestionAdapter(context, SearchSuggestionsCursor())
    private lateinit var searchView: SearchView
    private lateinit var backBton: ImageButton
    private val keyboardListenerHandler = Handler(Looper.getMainLooper())

    override fun onViewAttached() {
        // Any report that the keyboard is closed ends the search.
        keyboardListener = KeyboardVisibilityListener(rootView.activity(), viewDelegateLifecycleOwner) { isKeyboardOpened -> if (!isKeyboardOpened) closeSearch() }
        viewGlobalListener = ViewGlobalListener(rootView, { viewClicked -> if (viewClicked == rootView) closeSearch() })
    }

    override fun onViewDetached() {
        viewGlobalListener?.restoreCallBack()
        keyboardListener?.removeGlobalLayoutListener()
        updateAppDialog?.cancel()
        updateAppDialog = null
    }

    /**
     * Inflates the layout into rootView and wires the SearchView. The close listener returns false
     * so that SearchView still runs its own close handling after closeSearch.
     */
    init {
        context.inflate<View>(R.layout.module_search, rootView, true)
        searchView = findViewById(R.id.module_search_view)
        searchView.setOnQueryTextListener(this)
        searchView.setOnSuggestionListener(this)
        searchView.setOnCloseListener {
            closeSearch(false)
            false
        }
        backBton = findViewById(R.id.module_search_back)
        backBton.setOnClickListener { closeSearch() }
    }

    /**
     * Always empties the query without submitting it. With clearQuery true the view is iconified
     * (collapsed); the close-listener path passes false and leaves the collapsing to SearchView.
     */
    private fun closeSearch(clearQuery: Boolean = true) {
        searchView.setQuery("", false)
        // then close it
        searchView.isIconified = clearQuery
        // Restore last Window Callback
        viewGlobalListener?.restoreCallBack()
        // Close Search View
        pushEvent(SearchEvent.SearchClosed)
    }

    override fun renderViewState(state: ViewState) {
        if (state is SearchState.SearchStart) {
            searchView.isIconified = false
            viewGlobalListener?.startListenChanges()
            // Registration of the keyboard listener is posted 200 ms later on the main looper
            // instead of happening right after the view expands.
            keyboardListenerHandler.postDelayed({
                keyboardListener?.addGlobalLayoutListener()
            }, 200)
        }  else if (state is SearchState.SearchResultsAvailable) {
            val searchResults = state.searchResults
            // Reassigned on every result because an unavailable state may have replaced the
            // adapter.
            searchView.suggestionsAdapter = searchSuggestionsAdapter
            // changeCursor also closes the previously held cursor.
            searchSuggestionsAdapter.changeCursor(SearchSuggestionsCursor(searchResults))
        } else if (state is SearchState.SearchResultsUnavailable) {
            searchView.apply {
                // A new one-row adapter is built for each unavailable state so the row shows the
                // latest reason.
                suggestionsAdapter = UnavailableSearchSuggestionAdapter(context, state)
                (this.suggestionsAdapter as UnavailableSearchSuggestionAdapter).notifyDataSetChanged()
            }
        }
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Every non-empty text change that passes isPresent sends a new search request. Returning
        // false keeps SearchView's default handling.
        if (query.isPresent()) pushEvent(SearchEvent.SearchRequested(query))
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting only hides the keyboard, since searching already happens on each text change.
        changeKeyboardVisibilityFromWindow(context, searchView, false)
        return false
    }

    override fun onSuggestionClick(position: Int): Boolean {
        // CursorAdapter.getItem returns the cursor moved to that position. The unavailable
        // adapter's plain MatrixCursor fails the type check, so clicking its message row does
        // nothing.
        val item = searchView.suggestionsAdapter.getItem(position)
        if (item is SearchSuggestionsCursor) {
            closeSearch()
            val searchResult: SearchResult = item.currentSearchResult
            val resourceCiUri = Uri.parse(searchResult.ciUri)
            // Unsupported URIs show a dialog with the update-needed message instead of sending an
            // event.
            if (ModuleCiUri.isSupported(resourceCiUri)) pushEvent(SearchEvent.SearchResultAsked(moduleCallback, searchResult))
            else {
                val alertDialog = ComponentAlertDialogBuilder(rootView.activity()).apply {
                    setMessage(R.string.module_search_dialog_result_update_app_needed)
                    setPositiveButton(android.R.string.ok) { _, _ ->
                        updateAppDialog?.dismiss()
                    }
                    setCancelable(true)
                }.show()
                updateAppDialog = alertDialog
            }
        }
        // Returning true marks the click as handled, so SearchView skips its default suggestion
        // handling.
        return true
    }

    override fun onSuggestionSelect(position: Int): Boolean {
        // Do nothing
        return false
    }

    companion object {
        private val TAG = SearchViewDelegate::class.java.simpleName
    }
}
