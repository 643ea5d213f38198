/*
 * Shows a single message row in place of search suggestions, explaining why no results are
 * available. The adapter's cursor is a one-row MatrixCursor holding only _ID 0, so the list always
 * has exactly one item. bindView picks the text from the stored state's reason rather than from
 * the cursor.
 */
package com.evvinex.caredroid.careapp.ui.modules.search

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.BaseColumns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cursoradapter.widget.CursorAdapter
import com.evvinex.caredroid.CareDroidTheme
import com.walmart.caredroid.R

class UnavailableSearchSuggestionAdapter(context: Context, val searchResultsUnavailable: SearchState.SearchResultsUnavailable) : CursorAdapter(context, MatrixCursor(arrayOf<String>(BaseColumns._ID), 1).apply { newRow().add(0) }, false) {

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        view.findViewById<TextView>(R.id.module_search_results_unavailable_text).apply {
            this.text = when (searchResultsUnavailable.reason) {
                // The query-too-short string receives 3 as its format argument.
                SearchState.UnavailableState.QUERY_TOO_SHORT -> context.getString(R.string.module_search_unavailable_query_too_short, 3)
                SearchState.UnavailableState.NO_RESULTS -> context.getString(R.string.module_search_unavailable_no_results)
                SearchState.UnavailableState.NO_NETWORK -> context.getString(R.string.module_search_unavailable_no_network)
                // Only this case uses the state's message; when it is null, the TextView shows
                // empty text.
                SearchState.UnavailableState.SERVER_NOT_AVAILABLE -> searchResultsUnavailable.message
            }
        }
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
            CareDroidTheme.from(context).inflate(R.layout.module_search_results_unavailable, parent, false)
}
